/*
 * Holds one word entry and reads and writes it in protocol buffer wire format. The entry has
 * phrase and example string lists plus word, hint, translation and explanation strings, carried as
 * fields 1 to 6 in that order. writeTo and computeSerializedSize agree on which values go out:
 * hint is omitted when empty, while word, translation and explanation are written even when empty.
 * mergeFrom appends repeated strings to the existing arrays and overwrites single strings, so the
 * last occurrence of a scalar field wins.
 */
package com.norrorel.utils.wordcookies.data.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Entry extends MessageNano
{

    /**
     * Returns one shared zero-length array, created lazily under the nano runtime's common lock.
     * The volatile field and the second null check inside the lock make sure only one instance is
     * ever published.
     */
    public static Entry[] emptyArray()
    {
        if(EMPTY == null)
            synchronized(InternalNano.LAZY_INIT_LOCK)
            {
                if(EMPTY == null)
                    EMPTY = new Entry[0];
            }
        return EMPTY;
    }

    /**
     * Sets every field to an empty string or an empty array, so writeTo can call equals and write
     * strings on a fresh instance without null checks.
     */
    public Entry()
    {
        phrases = WireFormatNano.EMPTY_STRING_ARRAY;
        word = "";
        hint = "";
        examples = WireFormatNano.EMPTY_STRING_ARRAY;
        translation = "";
        explanation = "";
        cachedSize = -1;
    }

    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException
    {
        if(phrases != null && phrases.length > 0)
        {
            for(int i = 0; i < phrases.length; i++)
            {
                String phrase = phrases[i];
                if(phrase != null)
                    output.writeString(1, phrase);
            }

        }
        // Written unconditionally, so the output carries field 2 even for an empty word.
        output.writeString(2, word);
        if(!hint.equals(""))
            output.writeString(3, hint);
        if(examples != null && examples.length > 0)
        {
            for(int j = 0; j < examples.length; j++)
            {
                String example = examples[j];
                if(example != null)
                    output.writeString(4, example);
            }

        }
        output.writeString(5, translation);
        output.writeString(6, explanation);
        super.writeTo(output);
    }

    protected int computeSerializedSize()
    {
        int size = super.computeSerializedSize();
        int nonNullCount;
        // Each repeated string costs its length-prefixed payload plus one tag byte, because tags
        // for field numbers up to 15 fit in a single varint byte (10 here, 34 for examples).
        // Example: phrases {"ab", null, "cde"} give (1+2)+(1+3) payload bytes plus 2 tag bytes, 9
        // in all. The null is skipped, just as writeTo skips it.
        if(phrases != null && phrases.length > 0)
        {
            int dataSize = 0;
            nonNullCount = 0;
            for(int k = 0; k < phrases.length; k++)
            {
                String phrase = phrases[k];
                if(phrase != null)
                {
                    nonNullCount++;
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(phrase);
                }
            }

            // one tag byte per element
            size = size + dataSize + nonNullCount * 1;
        }
        size += CodedOutputByteBufferNano.computeStringSize(2, word);
        if(!hint.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(3, hint);
        if(examples != null && examples.length > 0)
        {
            int dataSize = 0;
            nonNullCount = 0;
            for(int m = 0; m < examples.length; m++)
            {
                String example = examples[m];
                if(example != null)
                {
                    nonNullCount++;
                    dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(example);
                }
            }

            size = size + dataSize + nonNullCount * 1;
        }
        // Adds the two always-written strings, fields 5 and 6, matching writeTo's unconditional
        // writes; word, field 2, was counted above on the same terms.
        return size + CodedOutputByteBufferNano.computeStringSize(5, translation) + CodedOutputByteBufferNano.computeStringSize(6, explanation);
    }

    public MessageNano mergeFrom(CodedInputByteBufferNano input)
        throws IOException
    {
        while(true)
        {
        int tag = input.readTag();
        switch(tag)
        {
        default:
            if(WireFormatNano.parseUnknownField(input, tag))
                continue;
            // fall through

        case 0:
            return this;

        // Phrases arrive as repeated field 1. getRepeatedFieldArrayLength sizes the run; the loop
        // consumes a tag after every string but the last, and the new strings are appended after
        // any phrases already held.
        case 10:
            int phraseCount = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
            int phraseIndex;
            String newPhrases[];
            if(phrases == null)
                phraseIndex = 0;
            else
                phraseIndex = phrases.length;
            newPhrases = new String[phraseCount + phraseIndex];
            if(phraseIndex != 0)
                System.arraycopy(phrases, 0, newPhrases, 0, phraseIndex);
            for(; phraseIndex < -1 + newPhrases.length; phraseIndex++)
            {
                newPhrases[phraseIndex] = input.readString();
                input.readTag();
            }

            newPhrases[phraseIndex] = input.readString();
            phrases = newPhrases;
            break;

        // A later occurrence of a single-string field replaces the earlier value.
        case 18:
            word = input.readString();
            break;

        case 26:
            hint = input.readString();
            break;

        // Tag 34 is field 4, the examples list, merged the same way as phrases.
        case 34:
            int exampleCount = WireFormatNano.getRepeatedFieldArrayLength(input, 34);
            int exampleIndex;
            String newExamples[];
            if(examples == null)
                exampleIndex = 0;
            else
                exampleIndex = examples.length;
            newExamples = new String[exampleCount + exampleIndex];
            if(exampleIndex != 0)
                System.arraycopy(examples, 0, newExamples, 0, exampleIndex);
            for(; exampleIndex < -1 + newExamples.length; exampleIndex++)
            {
                newExamples[exampleIndex] = input.readString();
                input.readTag();
            }

            newExamples[exampleIndex] = input.readString();
            examples = newExamples;
            break;

        case 42:
            translation = input.readString();
            break;

        case 50:
            explanation = input.readString();
            break;
        }
        }
    }

    private static volatile Entry EMPTY[];
    public String phrases[];
    public String word;
    private String hint;
    public String examples[];
    public String translation;
    public String explanation;
}
