/*
 * Defines a lite protocol buffer message holding an int result (field 1) and a repeated list of
 * nested place records (field 2), each with a name, latitude, longitude and id (fields 1–4). Bytes
 * become an instance through MERGE_FROM_STREAM in dynamicMethod, which the static parseFrom
 * overloads reach through the shared parser built from DEFAULT_INSTANCE. getSerializedSize and
 * writeTo run the other way and must skip the same default values. The place list is
 * copy-on-write: each mutator that edits it in place first calls ensurePlaceIsMutable, and
 * MAKE_IMMUTABLE freezes it. Zero and empty values mean unset and are never written.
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
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class Base$GeoPlaceResult extends GeneratedMessageLite<Base$GeoPlaceResult, Base$GeoPlaceResult.GeoPlaceResultBuilder>
   implements MessageLiteOrBuilder {
   /**
    * A wire tag is the field number shifted left three bits ORed with the wire type, so these give
    * the tags tested in MERGE_FROM_STREAM: result is 1<<3|0 = 8 and each place is 2<<3|2 = 18.
    */
   public static final int PLACE_FIELD_NUMBER = 2;
   public static final int RESULT_FIELD_NUMBER = 1;
   /**
    * Immutable template built once in the static block; the parse methods, newBuilder and the
    * parser all start from it.
    */
   private static final Base$GeoPlaceResult DEFAULT_INSTANCE;
   /**
    * Created lazily under a lock in GET_PARSER; being volatile, a thread that reads it as non-null
    * also sees the fully built parser.
    */
   private static volatile Parser<Base$GeoPlaceResult> PARSER;
   private int bitField0_;
   private int result_;
   /**
    * Starts as the shared empty list, which is not modifiable, so the first edit swaps in a
    * private copy via ensurePlaceIsMutable.
    */
   private Internal.ProtobufList<Base$GeoPlaceResult.placedetail> place_ = GeneratedMessageLite.emptyProtobufList();

   static {
      Base$GeoPlaceResult instance = new Base$GeoPlaceResult();
      DEFAULT_INSTANCE = instance;
      // Freezes the template, with MAKE_IMMUTABLE making place_ read-only, so the instance shared
      // by every parse and builder cannot be changed.
      instance.makeImmutable();
   }

   private Base$GeoPlaceResult() {
   }

   static Base$GeoPlaceResult defaultInstance() {
      return DEFAULT_INSTANCE;
   }

   /**
    * The list is made private before the append even when values is empty, so a message holding
    * the shared list gets its own copy either way.
    */
   private void addAllPlace(Iterable<? extends Base$GeoPlaceResult.placedetail> values) {
      this.ensurePlaceIsMutable();
      AbstractMessageLite.addAll(values, this.place_);
   }

   /**
    * index must lie in 0..size, as for List.add. Null is rejected before the list is copied, so a
    * failed call leaves place_ untouched.
    */
   private void addPlace(int index, Base$GeoPlaceResult.placedetail value) {
      if (value != null) {
         this.ensurePlaceIsMutable();
         this.place_.add(index, value);
      } else {
         throw new NullPointerException();
      }
   }

   /**
    * There is no null check here. A null builder fails with NullPointerException on builder.build(),
    * after place_ may already have been copied.
    */
   private void addPlace(int index, Base$GeoPlaceResult.placedetail.PlaceDetailBuilder builder) {
      this.ensurePlaceIsMutable();
      this.place_.add(index, builder.build());
   }

   /**
    * Appends at the end; like the indexed form, null throws before any copy is made.
    */
   private void addPlace(Base$GeoPlaceResult.placedetail value) {
      if (value != null) {
         this.ensurePlaceIsMutable();
         this.place_.add(value);
      } else {
         throw new NullPointerException();
      }
   }

   /**
    * Same as addPlace(value), but the element comes from builder.build(), which is called after
    * the list has already been made private.
    */
   private void addPlace(Base$GeoPlaceResult.placedetail.PlaceDetailBuilder builder) {
      this.ensurePlaceIsMutable();
      this.place_.add(builder.build());
   }

   /**
    * Swaps in the shared empty list rather than clearing in place, so a list handed out earlier by
    * getPlaceList keeps its elements.
    */
   private void clearPlace() {
      this.place_ = GeneratedMessageLite.emptyProtobufList();
   }

   /**
    * Zero is the default, so afterwards writeTo omits field 1 and getSerializedSize counts nothing
    * for it.
    */
   private void clearResult() {
      this.result_ = 0;
   }

   /**
    * Copy-on-write guard. Unless place_.isModifiable() holds, the list is swapped for a mutableCopy before
    * any change, so the shared empty list is never written through this message.
    */
   private void ensurePlaceIsMutable() {
      // isModifiable is also false after MAKE_IMMUTABLE has frozen the list, so edits on a frozen
      // message take the same copying path.
      if (!this.place_.isModifiable()) {
         this.place_ = GeneratedMessageLite.mutableCopy(this.place_);
      }

   }

   public static Base$GeoPlaceResult getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Base$GeoPlaceResult.GeoPlaceResultBuilder newBuilder() {
      // toBuilder on the template yields a builder whose fields all start at their defaults.
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static Base$GeoPlaceResult.GeoPlaceResultBuilder newBuilder(Base$GeoPlaceResult prototype) {
      // Merging prototype into the empty template produces a builder with prototype's values; zero
      // and empty fields stay at their defaults either way.
      Base$GeoPlaceResult.GeoPlaceResultBuilder builder = DEFAULT_INSTANCE.toBuilder();
      builder.mergeFrom(prototype);
      return builder;
   }

   public static Base$GeoPlaceResult parseDelimitedFrom(InputStream input) throws IOException {
      // Reads a varint length prefix first and parses only that many bytes, so several messages
      // can follow each other on one stream.
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static Base$GeoPlaceResult parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Base$GeoPlaceResult parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Base$GeoPlaceResult parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Base$GeoPlaceResult parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static Base$GeoPlaceResult parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Base$GeoPlaceResult parseFrom(InputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static Base$GeoPlaceResult parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Base$GeoPlaceResult parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Base$GeoPlaceResult parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Parser<Base$GeoPlaceResult> parser() {
      // Returns the same lazily created parser that GET_PARSER in dynamicMethod builds.
      return DEFAULT_INSTANCE.getParserForType();
   }

   /**
    * index must be in 0..size-1. The list is made private first, so removing from a message whose
    * list was shared copies it before the removal.
    */
   private void removePlace(int index) {
      this.ensurePlaceIsMutable();
      this.place_.remove(index);
   }

   /**
    * Replaces the element at index, which must be in 0..size-1; null throws before any copy.
    */
   private void setPlace(int index, Base$GeoPlaceResult.placedetail value) {
      if (value != null) {
         this.ensurePlaceIsMutable();
         this.place_.set(index, value);
      } else {
         throw new NullPointerException();
      }
   }

   private void setPlace(int index, Base$GeoPlaceResult.placedetail.PlaceDetailBuilder builder) {
      this.ensurePlaceIsMutable();
      this.place_.set(index, builder.build());
   }

   private void setResult(int value) {
      this.result_ = value;
   }

   @Override
   protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
      // Single entry point through which the protobuf runtime performs generic operations; each
      // case answers one MethodToInvoke request, and arg0 and arg1 mean different things per case.
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new Base$GeoPlaceResult();
      case IS_INITIALIZED:
         return DEFAULT_INSTANCE;
      // Freezes the place list so later edits go through copy-on-write; result_ is a primitive and
      // needs nothing.
      case MAKE_IMMUTABLE:
         this.place_.makeImmutable();
         return null;
      case NEW_BUILDER:
         return new Base$GeoPlaceResult.GeoPlaceResultBuilder(0);
      // Merge or comparison with another message: arg0 is the visitor and arg1 the other message,
      // and each field is passed with a presence flag derived from its value.
      case VISIT:
         GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
         Base$GeoPlaceResult other = (Base$GeoPlaceResult)arg1;
         int thisResult = this.result_;
         boolean thisHasResult;
         // Presence is inferred from the value, so the visitor cannot tell an explicit 0 from an
         // unset result.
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
         // The visitor returns the combined list, which replaces place_, so the list object may
         // change at this step.
         this.place_ = visitor.visitList(this.place_, other.place_);
         // Only the merge visitor changes the bit state; with any other visitor this step is
         // skipped.
         if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
            this.bitField0_ |= other.bitField0_;
         }

         return this;
      case MERGE_FROM_STREAM:
         // Parses fields from input into this instance until end of input or an end-group tag. A
         // result that appears twice keeps its last value, while each place entry is appended.
         CodedInputStream input = (CodedInputStream)arg0;
         ExtensionRegistryLite registry = (ExtensionRegistryLite)arg1;

         boolean done = false;
         while(!done) {
            try {
               // readTag returns 0 at the end of input, which falls through to done = true.
               int tag = input.readTag();
               if (tag != 0) {
                  // Tag 8 is field 1 with wire type 0 (varint); a negative result arrives as a
                  // ten-byte varint and still decodes to the int.
                  if (tag == 8) {
                     this.result_ = input.readInt32();
                     continue;
                  }

                  // Tag 18 is field 2, length-delimited. Each occurrence parses one nested record
                  // with placedetail's parser and appends it, so entries keep stream order.
                  if (tag == 18) {
                     // Inline form of ensurePlaceIsMutable, needed because a freshly created
                     // instance still holds the shared empty list.
                     if (!this.place_.isModifiable()) {
                        this.place_ = GeneratedMessageLite.mutableCopy(this.place_);
                     }

                     this.place_.add(input.readMessage(Base$GeoPlaceResult.placedetail.parser(), registry));
                     continue;
                  }

                  // Unknown fields are skipped and parsing continues; skipField returns false only
                  // for an end-group tag, which ends the loop like tag 0.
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
         // Double-checked locking: the unsynchronized read avoids the lock once PARSER is set, and
         // the second check inside the lock stops two threads from both creating one.
         if (PARSER == null) {
            synchronized(Base$GeoPlaceResult.class) {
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

   public Base$GeoPlaceResult.placedetail getPlace(int index) {
      return this.place_.get(index);
   }

   public int getPlaceCount() {
      return this.place_.size();
   }

   /**
    * Returns the backing list itself rather than a copy.
    */
   public List<Base$GeoPlaceResult.placedetail> getPlaceList() {
      return this.place_;
   }

   /**
    * Each placedetail is handed back typed as GeoPlaceResultOrBuilder, an interface that
    * placedetail implements.
    */
   public Base$GeoPlaceResult.GeoPlaceResultOrBuilder getPlaceOrBuilder(int index) {
      return this.place_.get(index);
   }

   public List<? extends Base$GeoPlaceResult.GeoPlaceResultOrBuilder> getPlaceOrBuilderList() {
      return this.place_;
   }

   public int getResult() {
      return this.result_;
   }

   @Override
   public int getSerializedSize() {
      // memoizedSerializedSize holds -1 until the first computation; later calls return the cached
      // total without walking the fields again.
      int size = this.memoizedSerializedSize;
      if (size != -1) {
         return size;
      } else {
         int result = this.result_;
         // A zero result is not written and adds no bytes. Example: result 5 gives 1 tag byte + 1
         // varint byte = 2, result 300 gives 1 + 2 = 3, and result -1 gives 1 + 10 = 11.
         if (result != 0) {
            // negative values are written as ten-byte varints
            size = CodedOutputStream.computeTagSize(1) + (result >= 0 ? CodedOutputStream.computeUInt32SizeNoTag(result) : 10);
         } else {
            size = 0;
         }

         // Each place costs tag, length prefix and body: a 20-byte body adds 1 + 1 + 20 = 22, and
         // a 200-byte body needs a two-byte length, adding 1 + 2 + 200 = 203. Calling
         // place.getSerializedSize() twice is cheap because each place caches its size.
         for(int i = 0; i < this.place_.size(); ++i) {
            MessageLite place = this.place_.get(i);
            size += CodedOutputStream.computeTagSize(2) + CodedOutputStream.computeUInt32SizeNoTag(place.getSerializedSize()) + place.getSerializedSize();
         }

         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // Fields are written in number order and only when non-default, matching what
      // getSerializedSize counts. The two must stay in step because callers size their output
      // buffers from getSerializedSize.
      int result = this.result_;
      if (result != 0) {
         output.writeInt32(1, result);
      }

      for(int i = 0; i < this.place_.size(); ++i) {
         // writeMessage writes tag 18, then the nested record's size as a varint, then its body.
         output.writeMessage(2, this.place_.get(i));
      }

   }

   /**
    * Builder for this message. It starts from the default instance and declares no field setters,
    * relying on inherited Builder methods such as mergeFrom and build.
    */
   public static final class GeoPlaceResultBuilder extends GeneratedMessageLite.Builder<Base$GeoPlaceResult, Base$GeoPlaceResult.GeoPlaceResultBuilder> implements MessageLiteOrBuilder {
      private GeoPlaceResultBuilder() {
         super(Base$GeoPlaceResult.defaultInstance());
      }

      /**
       * Package-visible constructor that NEW_BUILDER in dynamicMethod calls; the argument is
       * ignored.
       */
      GeoPlaceResultBuilder(int unused) {
         this();
      }
   }

   /**
    * Interface with no methods; placedetail implements it, which lets getPlaceOrBuilder return
    * list elements under this type.
    */
   public interface GeoPlaceResultOrBuilder extends MessageLiteOrBuilder {
   }

   /**
    * One place record: a UTF-8 name (field 1), latitude and longitude as fixed 64-bit doubles
    * (fields 2 and 3), and a UTF-8 id (field 4). Empty strings and 0.0 count as unset and are not
    * written.
    */
   public static final class placedetail extends GeneratedMessageLite<Base$GeoPlaceResult.placedetail, Base$GeoPlaceResult.placedetail.PlaceDetailBuilder> implements Base$GeoPlaceResult.GeoPlaceResultOrBuilder {
      public static final int LAT_FIELD_NUMBER = 2;
      public static final int LON_FIELD_NUMBER = 3;
      public static final int NAME_FIELD_NUMBER = 1;
      public static final int PLACE_ID_FIELD_NUMBER = 4;
      private static final Base$GeoPlaceResult.placedetail DEFAULT_INSTANCE;
      private static volatile Parser<Base$GeoPlaceResult.placedetail> PARSER;
      /**
       * Sent as the raw 64-bit pattern, so any nonzero value, NaN included, round-trips bit for
       * bit; -0.0 equals 0.0, so it is not written and reads back as 0.0.
       */
      private double lat_;
      private double lon_;
      private String name_ = "";
      private String placeId_ = "";

      static {
         Base$GeoPlaceResult.placedetail instance = new Base$GeoPlaceResult.placedetail();
         DEFAULT_INSTANCE = instance;
         instance.makeImmutable();
      }

      private placedetail() {
      }

      static Base$GeoPlaceResult.placedetail defaultInstance() {
         return DEFAULT_INSTANCE;
      }

      private void clearLat() {
         this.lat_ = 0.0D;
      }

      private void clearLon() {
         this.lon_ = 0.0D;
      }

      private void clearName() {
         // Takes the default instance's value, returning the field to the state in which writeTo
         // skips field 1.
         this.name_ = getDefaultInstance().getName();
      }

      private void clearPlaceId() {
         this.placeId_ = getDefaultInstance().getPlaceId();
      }

      public static Base$GeoPlaceResult.placedetail getDefaultInstance() {
         return DEFAULT_INSTANCE;
      }

      public static Base$GeoPlaceResult.placedetail.PlaceDetailBuilder newBuilder() {
         return DEFAULT_INSTANCE.toBuilder();
      }

      public static Base$GeoPlaceResult.placedetail.PlaceDetailBuilder newBuilder(Base$GeoPlaceResult.placedetail prototype) {
         Base$GeoPlaceResult.placedetail.PlaceDetailBuilder builder = DEFAULT_INSTANCE.toBuilder();
         builder.mergeFrom(prototype);
         return builder;
      }

      public static Base$GeoPlaceResult.placedetail parseDelimitedFrom(InputStream input) throws IOException {
         return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
      }

      public static Base$GeoPlaceResult.placedetail parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static Base$GeoPlaceResult.placedetail parseFrom(ByteString data) throws InvalidProtocolBufferException {
         return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }

      public static Base$GeoPlaceResult.placedetail parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static Base$GeoPlaceResult.placedetail parseFrom(CodedInputStream input) throws IOException {
         return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
      }

      public static Base$GeoPlaceResult.placedetail parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static Base$GeoPlaceResult.placedetail parseFrom(InputStream input) throws IOException {
         return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
      }

      public static Base$GeoPlaceResult.placedetail parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
         return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      }

      public static Base$GeoPlaceResult.placedetail parseFrom(byte[] data) throws InvalidProtocolBufferException {
         return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
      }

      public static Base$GeoPlaceResult.placedetail parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
         return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
      }

      public static Parser<Base$GeoPlaceResult.placedetail> parser() {
         return DEFAULT_INSTANCE.getParserForType();
      }

      private void setLat(double value) {
         this.lat_ = value;
      }

      private void setLon(double value) {
         this.lon_ = value;
      }

      /**
       * Null throws NullPointerException; an empty string is accepted and leaves the field unset
       * on the wire.
       */
      private void setName(String value) {
         if (value != null) {
            this.name_ = value;
         } else {
            throw new NullPointerException();
         }
      }

      /**
       * The bytes are checked as UTF-8 before decoding, so invalid input throws and leaves name_
       * unchanged.
       */
      private void setNameBytes(ByteString value) {
         if (value != null) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.name_ = value.toStringUtf8();
         } else {
            throw new NullPointerException();
         }
      }

      private void setPlaceId(String value) {
         if (value != null) {
            this.placeId_ = value;
         } else {
            throw new NullPointerException();
         }
      }

      private void setPlaceIdBytes(ByteString value) {
         if (value != null) {
            AbstractMessageLite.checkByteStringIsUtf8(value);
            this.placeId_ = value.toStringUtf8();
         } else {
            throw new NullPointerException();
         }
      }

      @Override
      protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
         boolean done = false;
         switch(method) {
         case NEW_MUTABLE_INSTANCE:
            return new Base$GeoPlaceResult.placedetail();
         case IS_INITIALIZED:
            return DEFAULT_INSTANCE;
         // Nothing to freeze: every field is a primitive or a String.
         case MAKE_IMMUTABLE:
            return null;
         case NEW_BUILDER:
            return new Base$GeoPlaceResult.placedetail.PlaceDetailBuilder(0);
         case VISIT:
            GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
            Base$GeoPlaceResult.placedetail other = (Base$GeoPlaceResult.placedetail)arg1;
            // XOR with true negates isEmpty, so a non-empty name counts as present.
            boolean thisHasString = this.name_.isEmpty() ^ true;
            String thisString = this.name_;
            boolean otherHasString;
            if (!other.name_.isEmpty()) {
               otherHasString = true;
            } else {
               otherHasString = false;
            }

            this.name_ = visitor.visitString(thisHasString, thisString, otherHasString, other.name_);
            double thisDouble = this.lat_;
            boolean thisHasDouble;
            // 0.0 counts as absent, and since -0.0 == 0.0 in Java, a negative zero is also treated
            // as absent.
            if (thisDouble != 0.0D) {
               thisHasDouble = true;
            } else {
               thisHasDouble = false;
            }

            double otherDouble = other.lat_;
            boolean otherHasDouble;
            if (otherDouble != 0.0D) {
               otherHasDouble = true;
            } else {
               otherHasDouble = false;
            }

            this.lat_ = visitor.visitDouble(thisHasDouble, thisDouble, otherHasDouble, otherDouble);
            thisDouble = this.lon_;
            if (thisDouble != 0.0D) {
               thisHasDouble = true;
            } else {
               thisHasDouble = false;
            }

            otherDouble = other.lon_;
            if (otherDouble != 0.0D) {
               otherHasDouble = true;
            } else {
               otherHasDouble = false;
            }

            this.lon_ = visitor.visitDouble(thisHasDouble, thisDouble, otherHasDouble, otherDouble);
            // Same presence rule for placeId_, reusing the locals from the name step.
            thisHasString = this.placeId_.isEmpty() ^ true;
            thisString = this.placeId_;
            if (!other.placeId_.isEmpty()) {
               otherHasString = true;
            } else {
               otherHasString = false;
            }

            this.placeId_ = visitor.visitString(thisHasString, thisString, otherHasString, other.placeId_);
            return this;
         case MERGE_FROM_STREAM:
            // Each tag selects one field, and a field that appears twice overwrites its earlier
            // value, so the last occurrence wins.
            CodedInputStream input = (CodedInputStream)arg0;

            while(!done) {
               try {
                  int tag = input.readTag();
                  if (tag != 0) {
                     // Tag 10 is field 1, length-delimited; readStringRequireUtf8 throws
                     // InvalidProtocolBufferException on bad UTF-8, which the catch below wraps.
                     if (tag == 10) {
                        this.name_ = input.readStringRequireUtf8();
                        continue;
                     }

                     // Tag 17 is field 2 with wire type 1 (fixed64): eight little-endian bytes
                     // reinterpreted as a double, the inverse of doubleToRawLongBits in writeTo.
                     if (tag == 17) {
                        this.lat_ = Double.longBitsToDouble(input.readFixed64());
                        continue;
                     }

                     // Tag 25 is field 3, with the same eight-byte encoding as latitude.
                     if (tag == 25) {
                        this.lon_ = Double.longBitsToDouble(input.readFixed64());
                        continue;
                     }

                     // Tag 34 is field 4, the UTF-8 id.
                     if (tag == 34) {
                        this.placeId_ = input.readStringRequireUtf8();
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
            if (PARSER == null) {
               // Locks on placedetail's own class, separate from the outer message's lock.
               synchronized(Base$GeoPlaceResult.placedetail.class) {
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

      public double getLat() {
         return this.lat_;
      }

      public double getLon() {
         return this.lon_;
      }

      public String getName() {
         return this.name_;
      }

      /**
       * Encodes a new ByteString from the string on each call rather than keeping one.
       */
      public ByteString getNameBytes() {
         return ByteString.copyFromUtf8(this.name_);
      }

      public String getPlaceId() {
         return this.placeId_;
      }

      public ByteString getPlaceIdBytes() {
         return ByteString.copyFromUtf8(this.placeId_);
      }

      @Override
      public int getSerializedSize() {
         int size = this.memoizedSerializedSize;
         if (size != -1) {
            return size;
         } else {
            if (!this.name_.isEmpty()) {
               // Example: name "Rome" costs 1 tag byte + 1 length byte + 4 = 6.
               size = CodedOutputStream.computeTagSize(1) + CodedOutputStream.computeStringSizeNoTag(this.getName());
            } else {
               size = 0;
            }

            if (this.lat_ != 0.0D) {
               // A set coordinate always costs 9 bytes, a one-byte tag plus eight fixed bytes,
               // whatever its value.
               size += CodedOutputStream.computeTagSize(2) + 8;
            }

            if (this.lon_ != 0.0D) {
               size += CodedOutputStream.computeTagSize(3) + 8;
            }

            if (!this.placeId_.isEmpty()) {
               size += CodedOutputStream.computeTagSize(4) + CodedOutputStream.computeStringSizeNoTag(this.getPlaceId());
            }

            this.memoizedSerializedSize = size;
            return size;
         }
      }

      @Override
      public void writeTo(CodedOutputStream output) throws IOException {
         if (!this.name_.isEmpty()) {
            output.writeString(1, this.getName());
         }

         double value = this.lat_;
         if (value != 0.0D) {
            // doubleToRawLongBits keeps NaN payloads exactly; because the check above uses != 0.0,
            // NaN is written but -0.0 is not.
            output.writeFixed64(2, Double.doubleToRawLongBits(value));
         }

         value = this.lon_;
         if (value != 0.0D) {
            output.writeFixed64(3, Double.doubleToRawLongBits(value));
         }

         if (!this.placeId_.isEmpty()) {
            output.writeString(4, this.getPlaceId());
         }

      }

      /**
       * Builder for a place record; NEW_BUILDER creates it through the int constructor, whose
       * argument is ignored.
       */
      public static final class PlaceDetailBuilder extends GeneratedMessageLite.Builder<Base$GeoPlaceResult.placedetail, Base$GeoPlaceResult.placedetail.PlaceDetailBuilder> implements Base$GeoPlaceResult.GeoPlaceResultOrBuilder {
         private PlaceDetailBuilder() {
            super(Base$GeoPlaceResult.placedetail.defaultInstance());
         }

         PlaceDetailBuilder(int unused) {
            this();
         }
      }
   }
}
