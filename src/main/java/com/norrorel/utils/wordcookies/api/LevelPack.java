/*
 * Decodes and encodes a level pack holding a numeric stage, a repeated list of nested LevelItem
 * messages and a title, using the protobuf nano runtime. mergeFrom dispatches on wire tags 8, 18
 * and 26 (fields 1, 2 and 3). Items read from the stream are appended to whatever the items array
 * already holds rather than replacing it. writeTo and computeSerializedSize walk the same fields
 * in the same order and skip null array slots alike, so the two stay consistent.
 */
package com.norrorel.utils.wordcookies.api;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * 关卡包
 */
public final class LevelPack
        extends MessageNano {
    /**
     * Field 1; it has no accessor here, so it is set only by mergeFrom and read only when
     * serializing.
     */
    private int stage = 0;

    //关卡节点
    public LevelItem[] items = LevelItem.emptyArray();

    //关卡包标题
    public String title = "";

    /**
     * 反序列化方法.
     */
    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano inputValue)
            throws IOException {
        int tag;

        while ( true ) {
            //不断的读取tag，直到读完为止
            tag = inputValue.readTag();
            switch ( tag )
            {
                //返回自身
                case 0:
                    return this;
                //根据不同的tag解析不同的数据，存在自身对象
                case 8:
                    stage = inputValue.readInt32();
                    break;

                // getRepeatedFieldArrayLength counts the consecutive tag-18 entries starting here,
                // so a run of items is read into one grown array. For example, with 2 items
                // already held and a run of 3, newItems has 5 slots: the old 2 are copied, the
                // loop fills slots 2 and 3, and slot 4 is read after the loop.
                case 18: {
                    //数组长度
                    int arrayLength =
                            WireFormatNano.getRepeatedFieldArrayLength(inputValue, 18);

                    int i;

                    //得到原有数组
                    LevelItem[] oldItems;

                    if ( items == null ) {
                        oldItems = null;

                    } else {
                        oldItems = items;
                    }

                    i = oldItems == null ? 0 :
                         oldItems.length;

                    LevelItem[] newItems;
                    newItems =
                            new LevelItem[ arrayLength + i ];

                    if ( i != 0 ) {
                        System.arraycopy( oldItems, 0, newItems, 0, i );

                    }

                    // Fills from the old length up to the second-to-last slot, leaving i on the
                    // last slot for the read below.
                    for (
                            ; i < newItems.length - 1; i++ ) {
                        newItems[ i ] = new LevelItem();
                        //向新创建的数组赋值
                        inputValue.readMessage( newItems[ i ] );
                        // Consumes the tag of the next item in the run, which the count guarantees
                        // is another 18; the last item is read after the loop so that the tag
                        // following the run is left for the outer readTag.
                        inputValue.readTag();

                    }

                    newItems[ i ] = new LevelItem();
                    //向新创建的数组赋值
                    inputValue.readMessage( newItems[ i ] );
                    // Replaced only after every item in the run has been read.
                    items = newItems;

                    break;
                }

                case 26: {
                    title = inputValue.readString();
                    break;

                }

                default:
                    //跳过未知字段，无法跳过时结束解析
                    if ( !WireFormatNano.parseUnknownField( inputValue, tag ) ) {
                        return this;

                    }

            }
        }

    }


    public LevelPack() {
        // -1 marks the serialized size as not yet computed.
        cachedSize = -1;
    }

    /**
     * 数据写入到流对象
     */
    @Override
    public final void writeTo(CodedOutputByteBufferNano outputValue)
            throws IOException {
        // stage and title are always written, even at their defaults of 0 and the empty string.
        outputValue.writeInt32( 1, stage );

        if ( items != null && items.length > 0 ) {
            for ( int i = 0; i < items.length; i++ ) {
                LevelItem item;
                item =
                        items[ i ];
                // Null slots are skipped here and in computeSerializedSize alike, keeping the size
                // and the bytes in step.
                if ( item != null ) {
                    outputValue.writeMessage( 2, item );

                }

            }

        }

        outputValue.writeString( 3, title );
        super.writeTo( outputValue );

    }

    /**
     * 计算对象序列化转换成流所需要的字节数
     */
    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        size += CodedOutputByteBufferNano.computeInt32Size( 1, stage );

        if ( items != null
             && items.length > 0 ) {
            for ( int i = 0; i < items.length; i++ ) {
                LevelItem item;
                item =
                        items[ i ];
                if ( item != null ) {
                    size += CodedOutputByteBufferNano.computeMessageSize( 2, item );

                }

            }

        }

        size += CodedOutputByteBufferNano.computeStringSize( 3, title );

        return size;

    }
}
