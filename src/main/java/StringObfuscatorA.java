public class StringObfuscatorA
{

    // XORs every character with the running key, masked by a fixed bit pattern
    public static String decode(String text, int key)
    {
        char chars[] = text.toCharArray();
        int length = chars.length;
        int index = 0;
        // Plus binds tighter than shift: 4 << 5 is 128, minus 1 is 127, XOR 0x20 gives 95.
        int mask = (4 << 4 + 1) - 1 ^ 0x20;
        while(index != length)
        {
            int position = index;
            int value = key & mask ^ chars[position];
            // The key advances per character, so the same start key must be used.
            key++;
            index++;
            chars[position] = (char)value;
        }
        return String.valueOf(chars, 0, length).intern();
    }
}
