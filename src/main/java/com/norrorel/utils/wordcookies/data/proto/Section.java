/*
 * Describes a section message, with name, value_, category, count and note scalars plus a repeated
 * list of nested Item messages, in protocol buffer wire format. Section writes fields 1 to 6 in
 * order and embeds each non-null Item as a length-prefixed field 3 whose bytes come from the
 * Item's own writeTo. Item carries keyword and synonym string lists and six single strings as
 * fields 1 to 8. In both classes, mergeFrom appends repeated elements to the arrays already held
 * and lets the last occurrence of a scalar win. writeTo and computeSerializedSize apply identical
 * skip rules.
 */
package com.norrorel.utils.wordcookies.data.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Section extends MessageNano
{

    /**
     * Lazily creates one shared zero-length Section array. The volatile field plus the re-check
     * under the shared lock keep two threads from publishing different instances.
     */
    public static Section[] emptyArray()
    {
        if(EMPTY == null)
            synchronized(InternalNano.LAZY_INIT_LOCK)
            {
                if(EMPTY == null)
                    EMPTY = new Section[0];
            }
        return EMPTY;
    }

    /**
     * Defaults items to Item's shared empty array and every string to empty, with count at 0. This
     * lets writeTo's equals check and its unconditional writes work on a fresh instance.
     */
    public Section()
    {
        name = "";
        value_ = "";
        items = com.norrorel.utils.wordcookies.data.proto.Section.Item.emptyArray();
        category = "";
        count = 0;
        note = "";
        cachedSize = -1;
    }

    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException
    {
        // name is left out when empty. value_, category, count and note are always written, even
        // as empty strings or zero, and computeSerializedSize applies the same rule.
        if(!name.equals(""))
            output.writeString(1, name);
        output.writeString(2, value_);
        // Each non-null Item goes out as a length-delimited field 3, prefixed by that Item's
        // serialized size. Item's computeSerializedSize must therefore match its writeTo exactly.
        if(items != null && items.length > 0)
        {
            for(int i = 0; i < items.length; i++)
            {
                Item item = items[i];
                if(item != null)
                    output.writeMessage(3, item);
            }

        }
        output.writeString(4, category);
        output.writeInt32(5, count);
        output.writeString(6, note);
        super.writeTo(output);
    }

    protected int computeSerializedSize()
    {
        int size = super.computeSerializedSize();
        if(!name.equals(""))
            size += CodedOutputByteBufferNano.computeStringSize(1, name);
        size += CodedOutputByteBufferNano.computeStringSize(2, value_);
        if(items != null && items.length > 0)
        {
            for(int j = 0; j < items.length; j++)
            {
                Item item = items[j];
                if(item != null)
                    size += CodedOutputByteBufferNano.computeMessageSize(3, item);
            }

        }
        // Fields 4 to 6 are always counted. count is an int32, so a negative value costs ten bytes
        // as a sign-extended varint.
        return size + CodedOutputByteBufferNano.computeStringSize(4, category) + CodedOutputByteBufferNano.computeInt32Size(5, count) + CodedOutputByteBufferNano.computeStringSize(6, note);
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

        // Tags 10 and 18 are fields 1 and 2 as length-delimited strings, and a repeat overwrites
        // the earlier value.
        case 10:
            name = input.readString();
            break;

        case 18:
            value_ = input.readString();
            break;

        // Appends the run of consecutive field 3 Items after those already held. Example: with 1
        // Item held and 2 incoming, the array has 3 slots. Slot 0 is copied, slot 1 is parsed in
        // the loop along with the tag that follows it, and slot 2 is parsed afterwards, leaving
        // the next tag for the loop top.
        case 26:
            int itemCount = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
            int itemIndex;
            Item newItems[];
            if(items == null)
                itemIndex = 0;
            else
                itemIndex = items.length;
            newItems = new Item[itemCount + itemIndex];
            if(itemIndex != 0)
                System.arraycopy(items, 0, newItems, 0, itemIndex);
            for(; itemIndex < -1 + newItems.length; itemIndex++)
            {
                newItems[itemIndex] = new Item();
                input.readMessage(newItems[itemIndex]);
                input.readTag();
            }

            newItems[itemIndex] = new Item();
            input.readMessage(newItems[itemIndex]);
            items = newItems;
            break;

        case 34:
            category = input.readString();
            break;

        // Tag 40 is field 5 with varint wire type, (5 << 3) | 0, read as a signed 32-bit value.
        case 40:
            count = input.readInt32();
            break;

        case 50:
            note = input.readString();
            break;
        }
        }
    }

    private static volatile Section EMPTY[];
    private String name;
    public String value_;
    public Item items[];
    public String category;
    private int count;
    public String note;

    /**
     * Nested message for one item of a section. It is serialized on its own and embedded in
     * Section as field 3.
     */
    public static final class Item extends MessageNano
    {

        public static Item[] emptyArray()
        {
            if(EMPTY == null)
                synchronized(InternalNano.LAZY_INIT_LOCK)
                {
                    if(EMPTY == null)
                        EMPTY = new Item[0];
                }
            return EMPTY;
        }

        /**
         * Both lists start as the runtime's shared empty string array and every string starts
         * empty, so writeTo's equals checks never meet null on a fresh Item.
         */
        public Item()
        {
            keywords = WireFormatNano.EMPTY_STRING_ARRAY;
            pinyin = "";
            meaning = "";
            example = "";
            synonyms = WireFormatNano.EMPTY_STRING_ARRAY;
            source = "";
            pronunciation = "";
            partOfSpeech = "";
            cachedSize = -1;
        }

        public void writeTo(CodedOutputByteBufferNano output)
            throws IOException
        {
            if(keywords != null && keywords.length > 0)
            {
                for(int i = 0; i < keywords.length; i++)
                {
                    String keyword = keywords[i];
                    if(keyword != null)
                        output.writeString(1, keyword);
                }

            }
            // pinyin, example, source and pronunciation are skipped when empty, while meaning and
            // partOfSpeech are always written. computeSerializedSize mirrors exactly these
            // choices.
            if(!pinyin.equals(""))
                output.writeString(2, pinyin);
            output.writeString(3, meaning);
            if(!example.equals(""))
                output.writeString(4, example);
            if(synonyms != null && synonyms.length > 0)
            {
                for(int j = 0; j < synonyms.length; j++)
                {
                    String synonym = synonyms[j];
                    if(synonym != null)
                        output.writeString(5, synonym);
                }

            }
            if(!source.equals(""))
                output.writeString(6, source);
            if(!pronunciation.equals(""))
                output.writeString(7, pronunciation);
            output.writeString(8, partOfSpeech);
            super.writeTo(output);
        }

        protected int computeSerializedSize()
        {
            int size = super.computeSerializedSize();
            int nonNullCount;
            // Each keyword costs a one-byte tag (10) plus its length-prefixed payload, and nulls
            // are left out of the count just as writeTo skips them. Example: keywords {"a", "bc"}
            // give (1+1)+(1+2) payload bytes plus 2 tag bytes, 7 in all.
            if(keywords != null && keywords.length > 0)
            {
                int dataSize = 0;
                nonNullCount = 0;
                for(int l = 0; l < keywords.length; l++)
                {
                    String keyword = keywords[l];
                    if(keyword != null)
                    {
                        nonNullCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(keyword);
                    }
                }

                // one tag byte per element
                size = size + dataSize + nonNullCount * 1;
            }
            if(!pinyin.equals(""))
                size += CodedOutputByteBufferNano.computeStringSize(2, pinyin);
            size += CodedOutputByteBufferNano.computeStringSize(3, meaning);
            if(!example.equals(""))
                size += CodedOutputByteBufferNano.computeStringSize(4, example);
            if(synonyms != null && synonyms.length > 0)
            {
                int dataSize = 0;
                nonNullCount = 0;
                for(int m = 0; m < synonyms.length; m++)
                {
                    String synonym = synonyms[m];
                    if(synonym != null)
                    {
                        nonNullCount++;
                        dataSize += CodedOutputByteBufferNano.computeStringSizeNoTag(synonym);
                    }
                }

                // The same one-byte-tag rule holds for synonyms, whose tag 42 is below 128 and so
                // fits in one varint byte.
                size = size + dataSize + nonNullCount * 1;
            }
            if(!source.equals(""))
                size += CodedOutputByteBufferNano.computeStringSize(6, source);
            if(!pronunciation.equals(""))
                size += CodedOutputByteBufferNano.computeStringSize(7, pronunciation);
            return size + CodedOutputByteBufferNano.computeStringSize(8, partOfSpeech);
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

            // Keywords arrive as repeated field 1. The run is counted without moving the input
            // position, then read with the following tag consumed after every element but the
            // last, and appended to the existing keywords.
            case 10:
                int keywordCount = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
                int keywordIndex;
                String newKeywords[];
                if(keywords == null)
                    keywordIndex = 0;
                else
                    keywordIndex = keywords.length;
                newKeywords = new String[keywordCount + keywordIndex];
                if(keywordIndex != 0)
                    System.arraycopy(keywords, 0, newKeywords, 0, keywordIndex);
                for(; keywordIndex < -1 + newKeywords.length; keywordIndex++)
                {
                    newKeywords[keywordIndex] = input.readString();
                    input.readTag();
                }

                newKeywords[keywordIndex] = input.readString();
                keywords = newKeywords;
                break;

            case 18:
                pinyin = input.readString();
                break;

            case 26:
                meaning = input.readString();
                break;

            case 34:
                example = input.readString();
                break;

            // Tag 42 is field 5, the synonyms list, merged the same way as keywords.
            case 42:
                int synonymCount = WireFormatNano.getRepeatedFieldArrayLength(input, 42);
                int synonymIndex;
                String newSynonyms[];
                if(synonyms == null)
                    synonymIndex = 0;
                else
                    synonymIndex = synonyms.length;
                newSynonyms = new String[synonymCount + synonymIndex];
                if(synonymIndex != 0)
                    System.arraycopy(synonyms, 0, newSynonyms, 0, synonymIndex);
                for(; synonymIndex < -1 + newSynonyms.length; synonymIndex++)
                {
                    newSynonyms[synonymIndex] = input.readString();
                    input.readTag();
                }

                newSynonyms[synonymIndex] = input.readString();
                synonyms = newSynonyms;
                break;

            case 50:
                source = input.readString();
                break;

            case 58:
                pronunciation = input.readString();
                break;

            // Tag 66 is field 8, (8 << 3) | 2. Any tag not listed here, including higher field
            // numbers, goes to the default branch.
            case 66:
                partOfSpeech = input.readString();
                break;
            }
            }
        }

        private static volatile Item EMPTY[];
        public String keywords[];
        public String pinyin;
        public String meaning;
        private String example;
        public String synonyms[];
        public String source;
        public String pronunciation;
        public String partOfSpeech;

    }

}
