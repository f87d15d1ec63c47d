public class StringObfuscatorB
{

    // XORs every character with the running key, masked by a fixed bit pattern
    public static String decode(int key, String text)
    {
        int shift = 2 + 2;
        char chars[] = text.toCharArray();
        int length = chars.length;
        int index = 0;
        int mask = (shift << 1 + shift) - 1 ^ 0x20;
        while(index != length)
        {
            int position = index;
            int value = key & mask ^ chars[position];
            key++;
            index++;
            chars[position] = (char)value;
        }
        // Interned, so equal results share one String instance.
        return String.valueOf(chars, 0, length).intern();
    }
}
