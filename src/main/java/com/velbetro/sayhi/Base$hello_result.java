/*
 * Defines a lite protocol buffer message with an int result (field 1) and a repeated list of UTF-8
 * strings (field 2). Parsing runs through MERGE_FROM_STREAM in dynamicMethod, which appends one
 * string per field-2 entry. getSerializedSize and writeTo produce the reverse and must agree on
 * which values are written. The string list is copy-on-write: each in-place edit first calls
 * ensureDataIsMutable, and MAKE_IMMUTABLE freezes it. A zero result is treated as unset and is not
 * written.
 */
package com.velbetro.sayhi;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class Base$hello_result extends GeneratedMessageLite<Base$hello_result, Base$hello_result.HelloResultBuilder> implements MessageLiteOrBuilder {
   public static final int DATA_FIELD_NUMBER = 2;
   private static final Base$hello_result DEFAULT_INSTANCE;
   private static volatile Parser<Base$hello_result> PARSER;
   /**
    * With the wire types these give the tags matched when parsing: 1<<3|0 = 8 for the result and
    * 2<<3|2 = 18 for each data entry.
    */
   public static final int RESULT_FIELD_NUMBER = 1;
   private int bitField0_;
   /**
    * Starts as the shared empty list, which cannot be modified, so the first edit replaces it with
    * a private copy.
    */
   private Internal.ProtobufList<String> data_ = GeneratedMessageLite.emptyProtobufList();
   private int result_;

   static {
      Base$hello_result instance = new Base$hello_result();
      DEFAULT_INSTANCE = instance;
      // Freezes the template, including its empty data list, before parsers and builders share it.
      instance.makeImmutable();
   }

   private Base$hello_result() {
   }

   static Base$hello_result defaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * Makes the list private even when values is empty, then appends each element.
    */
   private void addAllData(Iterable<String> values) {
      this.ensureDataIsMutable();
      AbstractMessageLite.addAll(values, this.data_);
   }

   /**
    * Null is rejected before the copy, so a failed call leaves data_ as it was. Unlike scalar
    * fields, an empty string is kept as an entry and is still written.
    */
   private void addData(String value) {
      if (value != null) {
         this.ensureDataIsMutable();
         this.data_.add(value);
      } else {
         throw new NullPointerException();
      }
   }

   /**
    * The bytes are checked as UTF-8 before the list is copied, so invalid input throws without
    * changing data_.
    */
   private void addDataBytes(ByteString value) {
      if (value != null) {
         AbstractMessageLite.checkByteStringIsUtf8(value);
         this.ensureDataIsMutable();
         this.data_.add(value.toStringUtf8());
      } else {
         throw new NullPointerException();
      }
   }

   /**
    * Swaps in the shared empty list instead of clearing in place, so a list obtained earlier from
    * getDataList keeps its entries.
    */
   private void clearData() {
      this.data_ = GeneratedMessageLite.emptyProtobufList();
   }

   private void clearResult() {
      this.result_ = 0;
   }

   /**
    * Copy-on-write guard. Unless data_.isModifiable() holds, the list is replaced by a mutableCopy, so the
    * shared empty list is never written.
    */
   private void ensureDataIsMutable() {
      if (!this.data_.isModifiable()) {
         this.data_ = GeneratedMessageLite.mutableCopy(this.data_);
      }

   }

   public static Base$hello_result getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Base$hello_result.HelloResultBuilder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static Base$hello_result.HelloResultBuilder newBuilder(Base$hello_result prototype) {
      // Merging prototype into the empty template yields its result, if nonzero, and all of its
      // data entries.
      Base$hello_result.HelloResultBuilder builder = DEFAULT_INSTANCE.toBuilder();
      builder.mergeFrom(prototype);
      return builder;
   }

   public static Base$hello_result parseDelimitedFrom(InputStream input) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static Base$hello_result parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Base$hello_result parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Base$hello_result parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Base$hello_result parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static Base$hello_result parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Base$hello_result parseFrom(InputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static Base$hello_result parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Base$hello_result parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Base$hello_result parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Parser<Base$hello_result> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   /**
    * index must be in 0..size-1; null throws before the list is copied.
    */
   private void setData(int index, String value) {
      if (value != null) {
         this.ensureDataIsMutable();
         this.data_.set(index, value);
      } else {
         throw new NullPointerException();
      }
   }

   private void setResult(int value) {
      this.result_ = value;
   }

   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      boolean done = false;
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new Base$hello_result();
      case IS_INITIALIZED:
         return DEFAULT_INSTANCE;
      case MAKE_IMMUTABLE:
         // Makes data_ read-only, so any later edit through the mutators copies it first.
         this.data_.makeImmutable();
         return null;
      case NEW_BUILDER:
         return new Base$hello_result.HelloResultBuilder(0);
      case VISIT:
         GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
         Base$hello_result other = (Base$hello_result)arg1;
         int thisResult = this.result_;
         boolean thisHasResult;
         // Presence comes from the value, so a result of 0 reaches the visitor as absent.
         if (thisResult != 0) {
            thisHasResult = true;
         } else {
            thisHasResult = false;
         }

         int otherResult = other.result_;
         boolean otherHasResult;
         if (otherResult != 0) {
            otherHasResult = true;
         } else {
            otherHasResult = false;
         }

         this.result_ = visitor.visitInt(thisHasResult, thisResult, otherHasResult, otherResult);
         // The visitor returns the combined list, which replaces data_, so the list object may
         // change here.
         this.data_ = visitor.visitList(this.data_, other.data_);
         if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
            this.bitField0_ |= other.bitField0_;
         }

         return this;
      case MERGE_FROM_STREAM:
         // Reads fields until a 0 or end-group tag. Each field-2 entry is appended, and a repeated
         // field 1 keeps its last value.
         CodedInputStream input = (CodedInputStream)arg0;

         while(!done) {
            try {
               int tag = input.readTag();
               if (tag != 0) {
                  if (tag == 8) {
                     this.result_ = input.readInt32();
                     continue;
                  }

                  if (tag == 18) {
                     // The string is read and UTF-8 checked before the list is touched, so a bad
                     // entry does not force a copy.
                     String value = input.readStringRequireUtf8();
                     // Inline copy-on-write, needed because a new instance still holds the shared
                     // empty list.
                     if (!this.data_.isModifiable()) {
                        this.data_ = GeneratedMessageLite.mutableCopy(this.data_);
                     }

                     this.data_.add(value);
                     continue;
                  }

                  if (input.skipField(tag)) {
                     continue;
                  }
               }

               done = true;
            } catch (InvalidProtocolBufferException e) {
               e.setUnfinishedMessage(this);
               throw new RuntimeException(e);
            } catch (IOException e) {
               String message = e.getMessage();
               InvalidProtocolBufferException wrapped = new InvalidProtocolBufferException(message);
               wrapped.setUnfinishedMessage(this);
               throw new RuntimeException(wrapped);
            }
         }

         return DEFAULT_INSTANCE;
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         // Double-checked locking on the volatile PARSER, so a single parser is created and later
         // calls skip the lock.
         if (PARSER == null) {
            synchronized(Base$hello_result.class) {
               if (PARSER == null) {
                  PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
               }
            }
         }

         return PARSER;
      default:
         throw new UnsupportedOperationException();
      }
   }

   public String getData(int index) {
      return this.data_.get(index);
   }

   public ByteString getDataBytes(int index) {
      // Encodes the entry afresh on each call; index must be in 0..size-1.
      return ByteString.copyFromUtf8(this.data_.get(index));
   }

   public int getDataCount() {
      return this.data_.size();
   }

   /**
    * Returns the backing list itself, not a copy.
    */
   public List<String> getDataList() {
      return this.data_;
   }

   public int getResult() {
      return this.result_;
   }

   @Override
   public int getSerializedSize() {
      // Returns the cached total once computed; -1 marks a size not yet computed.
      int size = this.memoizedSerializedSize;
      if (size != -1) {
         return size;
      } else {
         int result = this.result_;
         int resultSize;
         if (result != 0) {
            // negative values are written as ten-byte varints
            resultSize = CodedOutputStream.computeTagSize(1) + (result >= 0 ? CodedOutputStream.computeUInt32SizeNoTag(result) : 10);
         } else {
            resultSize = 0;
         }

         // Example: entries "hi" and "" give string sizes (1 + 2) + (1 + 0) = 4, plus one tag byte
         // each, for 6 bytes in field 2.
         int dataSize = 0;
         for(int i = 0; i < this.data_.size(); ++i) {
            dataSize += CodedOutputStream.computeStringSizeNoTag(this.data_.get(i));
         }

         // every data entry also carries a one-byte tag
         size = resultSize + dataSize + this.getDataList().size();
         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      int result = this.result_;
      if (result != 0) {
         output.writeInt32(1, result);
      }

      // Writes every entry, empty ones included, each with tag 18, matching the one tag byte per
      // entry counted in getSerializedSize.
      for(int i = 0; i < this.data_.size(); ++i) {
         output.writeString(2, this.data_.get(i));
      }

   }

   /**
    * Builder that starts from the default instance and uses only inherited Builder methods.
    */
   public static final class HelloResultBuilder extends GeneratedMessageLite.Builder<Base$hello_result, Base$hello_result.HelloResultBuilder> implements MessageLiteOrBuilder {
      private HelloResultBuilder() {
         super(Base$hello_result.defaultInstance());
      }

      HelloResultBuilder(int unused) {
         this();
      }
   }
}
