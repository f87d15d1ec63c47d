/*
 * Checks that decode with key 41 changes the text and that both helper classes return the same
 * result despite their swapped argument order. It also checks that decoding the result again
 * restores the input.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class StringObfuscatorTest
{

    @Test
    public void decodeUndoesItselfAndBothAgree()
    {
        String text = "Selnenia OMA 7.4";
        String coded = StringObfuscatorA.decode(text, 41);
        assertFalse(text.equals(coded));
        assertEquals(coded, StringObfuscatorB.decode(41, text));
        assertEquals(text, StringObfuscatorA.decode(coded, 41));
        assertEquals(text, StringObfuscatorB.decode(41, coded));
    }
}
