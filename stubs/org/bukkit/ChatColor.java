// Stand-in for the server API: colour codes in chat text.
package org.bukkit;

public final class ChatColor {
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";

    private ChatColor() {}

    /** Turns each alternate code character followed by a colour or format code into the section sign. */
    public static String translateAlternateColorCodes(char alternate, String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index + 1 < chars.length; index++) {
            if (chars[index] == alternate && CODES.indexOf(chars[index + 1]) >= 0) {
                chars[index] = '\u00a7';
                chars[index + 1] = Character.toLowerCase(chars[index + 1]);
            }
        }
        return new String(chars);
    }
}
