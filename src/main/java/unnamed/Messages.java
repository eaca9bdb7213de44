package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/**
 * Localized messages read from /res/messages*.properties resources and looked up by key. Missing
 * messages and arguments show as "???".
 */
public final class Messages {
    
    private static Hashtable messages;
    
    /**
     * Load the messages of the device's default locale.
     * 
     * @return boolean <code>true</code> if and only if the messages could be initialized, 
     *         <code>false</code> otherwise
     */
    private static boolean loadDefaultBundle () {
        // The property may be null, which loads the base file.
        return loadBundle(System.getProperty("microedition.locale"));
    }

    /**
     * Load messages of the given locale, falling back to its language and then to the base messages.
     * 
     * @param sloc if <code>null</code> then use default
     * @return boolean <code>true</code> if and only if the messages could be initialized, 
     *         <code>false</code> otherwise
     */
    private static boolean loadBundle (String sloc) {
        InputStream res = null;
        Class rtClass = Runtime.getRuntime().getClass();
        try {
            // At least two characters are needed for the language fallback below.
            if (sloc != null && sloc.length() > 1) {
                int dotLoc = "/res/messages.properties".lastIndexOf('.');
                String prefix = "/res/messages.properties".substring(0, dotLoc);
                String postfix = "/res/messages.properties".substring(dotLoc);
                // "de-DE" tries /res/messages_de_DE.properties, then /res/messages_de.properties,
                // then the base file.
                sloc = sloc.replace('-', '_');
                res = rtClass.getResourceAsStream(prefix + "_" + sloc + postfix);
                if (res == null)
                    res = rtClass.getResourceAsStream(prefix + "_" + 
                            sloc.substring(0, 2) + postfix);
            }
            if (res == null)
                res = rtClass.getResourceAsStream("/res/messages.properties");
            
            if (res != null) {
                // messages is set before parsing, so if parsing throws, later lookups use the
                // entries read so far and no reload happens.
                messages = new Hashtable();
                try {
                    loadProperties(res);
                } finally {
                    res.close();
                }
            } else {
                formatArgument("Error when initializing localization support, reason: {0}", 
                        new Object[] { "No messages found" });
                return false;
            }
        } catch (Exception ex) {
            formatArgument("Error when initializing localization support, reason: {0}", 
                    new Object[] { ex.getMessage() });
            return false;
        }
        return true;
    }
    
    /**
     * Get the message for the given key.
     * 
     * @param key name of message to be returned
     * @return String found localized string, or "???" of no string could be found.
     */
    public final static String getString(String key) {
        return format(key, null);
    }
    
    /**
     * Get the message of the given key and formatting the arguments into it.
     * 
     * @param key name of message to be returned
     * @param args arguments used for internal formatting of message placeholders.
     * @return String found localized string, or "???" of no string could be found.
     */
    public final static String format(String key, Object[] args) {
        // Loaded on first use. While no bundle can be loaded, messages stays null and each call
        // tries again.
        if (messages == null) {
            if (!loadDefaultBundle()) {
                return "???";
            }
        }
        StringBuffer ret = new StringBuffer();
        String msg = (String) messages.get(key);
        if (msg == null) 
            return "???";
        
        // initialize parsing
        int index = 0;
        int max = msg.length();
        int start = -1;
        int range = 0;
        int lastEnd = 0;
        // range counts brace depth. Only the outermost pair is a placeholder, and its content is
        // the argument index: "Hi {0}!" with args {"Bob"} gives "Hi Bob!". With nested braces, as
        // in "{a{b}}", the whole content is taken as the index, giving "???".
        for (index = 0; index < max; index++) {
            if (msg.charAt(index) == '{') {
                range++;
                if (range == 1) {
                    start = index;
                    ret.append(msg.substring(lastEnd, index));
                    lastEnd = index;
                }
            }
            
            if (msg.charAt(index) == '}') {
                if (range == 1) {
                    ret.append(formatArgument(msg.substring(start + 1, index), args));
                    start = -1;
                    lastEnd = index + 1;
                }
                // A stray '}' drops range below zero, so a following '{' no longer opens a
                // placeholder.
                range--;
            }
        }
        // An unclosed '{' formats the rest of the message as an argument index.
        if (range > 0) {
            ret.append(formatArgument(msg.substring(start + 1), args));
        } else {
            ret.append(msg.substring(lastEnd));
        }
        return ret.toString();
    }

    /**
     * Parses the properties of the given stream into the message table; this method is synchronized.
     * 
     * @param res the input stream to be parsed
     * @exception IOException if the inputstream cannot be read
     */
    private synchronized static void loadProperties(InputStream res) throws IOException {
        int index = 0;
        // Reads with the platform's default character encoding.
        InputStreamReader isr = new InputStreamReader(res);
        String line;
        while ((line = readLine(isr)) != null) {
            if (line.length() > 0) {
                index = 0;
                int len = line.length();
                /* skip whitespaces at beginning */
                while (index < len && " \t\r\n\f".indexOf(line.charAt(index)) != -1) {
                    index++;
                }
                if (index == len)
                    continue;
                char ch = line.charAt(index);
                // Comment lines are skipped before the continuation check, so a trailing backslash
                // never continues a comment.
                if (ch == '#' || ch == '!')
                    continue;
                while (isLineContinued (line)) {
                    // Drop the trailing backslash and join the next line with its leading
                    // whitespace removed. Repeat while the joined line still ends in an odd number
                    // of backslashes.
                    line = line.substring(0, len - 1);
                    String nextLine = readLine(isr);
                    // End of stream after a continued line counts as an empty line.
                    if (nextLine == null)
                        nextLine = "";
                    
                    /* remove all whitespaces at beginning of next line */
                    int no = 0;
                    while (no < nextLine.length() && " \t\r\n\f".indexOf(nextLine.charAt(no)) != -1) {
                        no++;
                    }
                    nextLine = nextLine.substring(no, nextLine.length());
                    line = new String(line + nextLine);
                    len = line.length();
                }
                int start = index;
                // The key ends at the first unescaped '=', ':' or whitespace. A backslash skips
                // the next character, so "a\=b" stays one key.
                for (; index < len; index++) {
                    ch = line.charAt(index);
                    if (ch == '\\') {
                        index++;
                        continue;
                    }
                    if ("=: \t\r\n\f".indexOf(ch) != -1) {
                        break;
                    }
                }
                int limit = index;
                /* skip whitespace */
                while (index < len && " \t\r\n\f".indexOf(line.charAt(index)) != -1) {
                    index++;
                }
                // At most one '=' or ':' is consumed, with optional whitespace on either side;
                // "key = value" and "key value" both give "value".
                if (index < len && "=:".indexOf(line.charAt(index)) != -1) {
                    index++;
                }
                while (index < len && " \t\r\n\f".indexOf(line.charAt(index)) != -1) {
                    index++;
                }
                String key = line.substring(start, limit);
                String value = (index < len) ? line.substring(index, len) : "";
                key = unescape(key);
                value = unescape(value);
                // A repeated key overwrites the earlier value.
                messages.put(key, value);
            }
        }
    }
    
    /**
     * Whether the last line read ended with '\r', so that a '\n' right after it ends no line.
     */
    private static boolean afterCR;

    /**
     * Read a line from the given reader, up to the next '\r' or '\n'.
     * 
     * @param reader input stream reader containing a properties file.
     * @return String the next line, or <code>null</code> at the end of the stream.
     * @throws IOException if the inputstream cannot be read
     */
    private static String readLine(InputStreamReader reader) throws IOException {
        StringBuffer ret = new StringBuffer("");
        int c = 0;
        while ((c = reader.read()) != -1) {
            // Both '\r' and '\n' end a line, and "\r\n" ends one line.
            if ((char)c == '\n' && afterCR) {
                afterCR = false;
                continue;
            }
            afterCR = (char)c == '\r';
            if ((char)c == '\r' || (char)c == '\n') 
                return ret.toString();
            else 
                ret.append((char) c);
        }
        // A last line without a terminator is still returned; null is returned only when nothing
        // was read.
        if (ret.length() > 0) 
            return ret.toString();
        return null;
    }

    /**
     * Check whether the given line is continued.
     * 
     * @param line A line read from a properties file.
     * @return boolean <code>true</code> if and only if the line continues, <code>false</code> otherwise
     */
    private static boolean isLineContinued (String line) {
        int backslashCount = 0;
        // count the trailing backslashes; an odd count continues the line
        for (int index = line.length() - 1; index >= 0; index--) {
            if (line.charAt(index) == '\\') 
                backslashCount++;
            else 
                break;
        }
        if (backslashCount % 2 == 1) 
            return true;
        else
            return false;
    }
    
    /**
     * Resolves the backslash escapes of the given String, including Unicode escapes of four hex digits.
     * 
     * @param input The input string.
     * @return String the unescaped string, or "???" if a Unicode escape is malformed.
     */
    private static String unescape(String input) {
        int maxIndex = input.length();
        StringBuffer buffer = new StringBuffer(maxIndex);
        int index = 0;
        char currentChar;
        while (index < maxIndex) {
            currentChar = input.charAt(index++);
            if (currentChar == '\\') {
                currentChar = input.charAt(index++);
                if (currentChar == 'u') {
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        currentChar = input.charAt(index++);
                        switch (currentChar) {
                          case '0': case '1': case '2': case '3': case '4':
                          case '5': case '6': case '7': case '8': case '9':
                             // Four hex digits build the char value: "0041" gives 4 * 16 + 1 = 65,
                             // 'A'.
                             value = (value << 4) + currentChar - '0';
                             break;
                          case 'a': case 'b': case 'c':
                          case 'd': case 'e': case 'f':
                             value = (value << 4) + 10 + currentChar - 'a';
                             break;
                          case 'A': case 'B': case 'C':
                          case 'D': case 'E': case 'F':
                             value = (value << 4) + 10 + currentChar - 'A';
                             break;
                          default: 
                              // One bad hex digit turns the whole string into "???".
                              return "???";
                        }
                    }
                    buffer.append((char) value);
                } else {
                    if (currentChar == 't') 
                        currentChar = '\t';
                    else if (currentChar == 'r') 
                        currentChar = '\r';
                    else if (currentChar == 'n') 
                        currentChar = '\n';
                    else if (currentChar == 'f') 
                        currentChar = '\f';
                    // Any other escaped character, such as "\=" or "\\", stands for itself.
                    buffer.append(currentChar);
                }
            } else {
                buffer.append(currentChar);
            }
        }
        return buffer.toString();
    }
    
    /**
     * Format the argument with the given index.
     * 
     * @param format the index of the argument as text
     * @param args list of arguments
     * @return String the argument as a string, or "???" if there is none.
     */
    private static String formatArgument(String format, Object[] args) {
        try {
            int index = Integer.parseInt(format);
            // Non-numeric text, a null args array or element, or an out-of-range index all yield
            // "???".
            if (args != null && index >= 0 && index < args.length && args[index] != null) {
                return args[index].toString();
            }
        } catch (NumberFormatException ex) { }
        return "???";
    }

}
