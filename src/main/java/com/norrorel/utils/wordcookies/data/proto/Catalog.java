/*
 * Holds a catalog message made of three repeated sub-message lists (Range, Section and Entry) and
 * converts it to and from protocol buffer wire format through the nano runtime. writeTo emits each
 * non-null element under field numbers 1, 2 and 3, in that order. computeSerializedSize must count
 * exactly the same elements so that the length prefix written for this message matches the bytes
 * produced. mergeFrom reads tags until the input ends and appends each run of repeated elements to
 * the arrays already held instead of replacing them, so parsing into a reused instance accumulates
 * data.
 */
package com.norrorel.utils.wordcookies.data.proto;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public final class Catalog extends MessageNano
{

    /**
     * Each list starts as its type's shared zero-length array, so a fresh instance holds no null
     * arrays. A cachedSize of -1 marks the serialized size as not yet computed.
     */
    public Catalog()
    {
        ranges = Range.emptyArray();
        sections = Section.emptyArray();
        entries = Entry.emptyArray();
        cachedSize = -1;
    }

    public void writeTo(CodedOutputByteBufferNano output)
        throws IOException
    {
        // Null arrays and empty arrays are both skipped, and null slots inside an array are left
        // out of the output. computeSerializedSize filters the same way, so the size and the bytes
        // stay in step.
        if(ranges != null && ranges.length > 0)
        {
            for(int i = 0; i < ranges.length; i++)
            {
                Range range = ranges[i];
                if(range != null)
                    output.writeMessage(1, range);
            }

        }
        if(sections != null && sections.length > 0)
        {
            for(int j = 0; j < sections.length; j++)
            {
                Section section = sections[j];
                if(section != null)
                    output.writeMessage(2, section);
            }

        }
        if(entries != null && entries.length > 0)
        {
            for(int k = 0; k < entries.length; k++)
            {
                Entry entry = entries[k];
                if(entry != null)
                    output.writeMessage(3, entry);
            }

        }
        super.writeTo(output);
    }

    protected int computeSerializedSize()
    {
        int size = super.computeSerializedSize();
        if(ranges != null && ranges.length > 0)
        {
            for(int j = 0; j < ranges.length; j++)
            {
                Range range = ranges[j];
                if(range != null)
                    size += CodedOutputByteBufferNano.computeMessageSize(1, range);
            }

        }
        if(sections != null && sections.length > 0)
        {
            for(int k = 0; k < sections.length; k++)
            {
                Section section = sections[k];
                if(section != null)
                    size += CodedOutputByteBufferNano.computeMessageSize(2, section);
            }

        }
        if(entries != null && entries.length > 0)
        {
            for(int l = 0; l < entries.length; l++)
            {
                Entry entry = entries[l];
                if(entry != null)
                    size += CodedOutputByteBufferNano.computeMessageSize(3, entry);
            }

        }
        return size;
    }

    public MessageNano mergeFrom(CodedInputByteBufferNano input)
        throws IOException
    {
        while(true)
        {
        // readTag returns 0 at the end of the input, and case 0 then ends the loop.
        int tag = input.readTag();
        switch(tag)
        {
        // parseUnknownField skips an unrecognised tag. If it reports false, as for an end-group
        // tag, control falls into case 0 and parsing stops.
        default:
            if(WireFormatNano.parseUnknownField(input, tag))
                continue;
            // fall through

        case 0:
            return this;

        // Tag 10 is field 1 with length-delimited wire type, computed as (1 << 3) | 2. Tags 18 and
        // 26 below are fields 2 and 3, built the same way.
        case 10:
            // Counts how many consecutive field 1 entries follow, including the one whose tag was
            // just read, so the count is at least 1. The input position is left unchanged.
            int rangeCount = WireFormatNano.getRepeatedFieldArrayLength(input, 10);
            int rangeIndex;
            Range newRanges[];
            if(ranges == null)
                rangeIndex = 0;
            else
                rangeIndex = ranges.length;
            newRanges = new Range[rangeCount + rangeIndex];
            if(rangeIndex != 0)
                System.arraycopy(ranges, 0, newRanges, 0, rangeIndex);
            // After each element except the last, the next tag is read; it is known to repeat this
            // field. The last element is read without consuming a tag, so the loop top sees the
            // following field. Example: with 2 ranges held and 3 incoming, the array has 5 slots,
            // slots 0 and 1 are copied, slots 2 and 3 are read here, and slot 4 is read after the
            // loop.
            for(; rangeIndex < -1 + newRanges.length; rangeIndex++)
            {
                newRanges[rangeIndex] = new Range();
                input.readMessage(newRanges[rangeIndex]);
                input.readTag();
            }

            newRanges[rangeIndex] = new Range();
            input.readMessage(newRanges[rangeIndex]);
            ranges = newRanges;
            break;

        case 18:
            int sectionCount = WireFormatNano.getRepeatedFieldArrayLength(input, 18);
            int sectionIndex;
            Section newSections[];
            if(sections == null)
                sectionIndex = 0;
            else
                sectionIndex = sections.length;
            newSections = new Section[sectionCount + sectionIndex];
            if(sectionIndex != 0)
                System.arraycopy(sections, 0, newSections, 0, sectionIndex);
            for(; sectionIndex < -1 + newSections.length; sectionIndex++)
            {
                newSections[sectionIndex] = new Section();
                input.readMessage(newSections[sectionIndex]);
                input.readTag();
            }

            newSections[sectionIndex] = new Section();
            input.readMessage(newSections[sectionIndex]);
            sections = newSections;
            break;

        case 26:
            int entryCount = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
            int entryIndex;
            Entry newEntries[];
            if(entries == null)
                entryIndex = 0;
            else
                entryIndex = entries.length;
            newEntries = new Entry[entryCount + entryIndex];
            if(entryIndex != 0)
                System.arraycopy(entries, 0, newEntries, 0, entryIndex);
            for(; entryIndex < -1 + newEntries.length; entryIndex++)
            {
                newEntries[entryIndex] = new Entry();
                input.readMessage(newEntries[entryIndex]);
                input.readTag();
            }

            newEntries[entryIndex] = new Entry();
            input.readMessage(newEntries[entryIndex]);
            entries = newEntries;
            break;
        }
        }
    }

    public Range ranges[];
    public Section sections[];
    public Entry entries[];
}
