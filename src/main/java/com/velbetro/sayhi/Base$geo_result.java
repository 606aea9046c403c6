/*
 * Defines a lite protocol buffer message with an int result (field 1) and three UTF-8 strings:
 * country, admin area and city (fields 2–4). Bytes become an instance through MERGE_FROM_STREAM in
 * dynamicMethod, which the static parse methods reach through a lazily created parser.
 * getSerializedSize and writeTo run the other way and skip the same default values. A zero result
 * and empty strings mean unset: they are never written and are passed to merge visitors as absent.
 */
package com.velbetro.sayhi;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class Base$geo_result extends GeneratedMessageLite<Base$geo_result, Base$geo_result.GeoResultBuilder> implements MessageLiteOrBuilder {
   /**
    * Combined with the wire type, the field numbers give the tags matched when parsing: result is
    * 1<<3|0 = 8, country 2<<3|2 = 18, admin area 26 and city 34.
    */
   public static final int ADMIN_AREA_FIELD_NUMBER = 3;
   public static final int CITY_FIELD_NUMBER = 4;
   public static final int COUNTRY_FIELD_NUMBER = 2;
   /**
    * Frozen template created in the static block. Parsing and newBuilder start from it, and the
    * clear methods read their reset values from it.
    */
   private static final Base$geo_result DEFAULT_INSTANCE;
   private static volatile Parser<Base$geo_result> PARSER;
   public static final int RESULT_FIELD_NUMBER = 1;
   private String adminArea_ = "";
   private String city_ = "";
   private String country_ = "";
   private int result_;

   static {
      Base$geo_result instance = new Base$geo_result();
      DEFAULT_INSTANCE = instance;
      // Marks the template immutable before any caller can reach it through getDefaultInstance.
      instance.makeImmutable();
   }

   private Base$geo_result() {
   }

   static Base$geo_result defaultInstance() {
      return DEFAULT_INSTANCE;
   }

   private void clearAdminArea() {
      // Resets to the template's value, the state in which writeTo skips field 3.
      this.adminArea_ = getDefaultInstance().getAdminArea();
   }

   private void clearCity() {
      this.city_ = getDefaultInstance().getCity();
   }

   private void clearCountry() {
      this.country_ = getDefaultInstance().getCountry();
   }

   private void clearResult() {
      this.result_ = 0;
   }

   public static Base$geo_result getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Base$geo_result.GeoResultBuilder newBuilder() {
      return DEFAULT_INSTANCE.toBuilder();
   }

   public static Base$geo_result.GeoResultBuilder newBuilder(Base$geo_result prototype) {
      // Merging prototype into the default template copies each non-default field, while defaults
      // stay as they are, so the builder ends up matching prototype.
      Base$geo_result.GeoResultBuilder builder = DEFAULT_INSTANCE.toBuilder();
      builder.mergeFrom(prototype);
      return builder;
   }

   public static Base$geo_result parseDelimitedFrom(InputStream input) throws IOException {
      // Expects a varint length before the message bytes, so consecutive messages on one stream
      // can be read one by one.
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static Base$geo_result parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Base$geo_result parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Base$geo_result parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Base$geo_result parseFrom(CodedInputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static Base$geo_result parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Base$geo_result parseFrom(InputStream input) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static Base$geo_result parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static Base$geo_result parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static Base$geo_result parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static Parser<Base$geo_result> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   private void setAdminArea(String value) {
      if (value != null) {
         this.adminArea_ = value;
      } else {
         throw new NullPointerException();
      }
   }

   /**
    * The bytes are validated as UTF-8 before decoding, so invalid bytes throw and leave adminArea_
    * unchanged; the city and country variants work the same way.
    */
   private void setAdminAreaBytes(ByteString value) {
      if (value != null) {
         AbstractMessageLite.checkByteStringIsUtf8(value);
         this.adminArea_ = value.toStringUtf8();
      } else {
         throw new NullPointerException();
      }
   }

   private void setCity(String value) {
      if (value != null) {
         this.city_ = value;
      } else {
         throw new NullPointerException();
      }
   }

   private void setCityBytes(ByteString value) {
      if (value != null) {
         AbstractMessageLite.checkByteStringIsUtf8(value);
         this.city_ = value.toStringUtf8();
      } else {
         throw new NullPointerException();
      }
   }

   /**
    * Null throws NullPointerException; the empty string is accepted and means the field is unset
    * on the wire.
    */
   private void setCountry(String value) {
      if (value != null) {
         this.country_ = value;
      } else {
         throw new NullPointerException();
      }
   }

   private void setCountryBytes(ByteString value) {
      if (value != null) {
         AbstractMessageLite.checkByteStringIsUtf8(value);
         this.country_ = value.toStringUtf8();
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
         return new Base$geo_result();
      case IS_INITIALIZED:
         return DEFAULT_INSTANCE;
      // All fields are primitives or Strings, so there is nothing to freeze.
      case MAKE_IMMUTABLE:
         return null;
      case NEW_BUILDER:
         return new Base$geo_result.GeoResultBuilder(0);
      // Merge or comparison with other (arg1) using visitor (arg0); each field goes in with a
      // presence flag computed from its value.
      case VISIT:
         GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor)arg0;
         Base$geo_result other = (Base$geo_result)arg1;
         int thisResult = this.result_;
         boolean thisHasResult;
         // An explicit 0 is indistinguishable from unset here, so the visitor sees both as absent.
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
         // XOR with true negates isEmpty, so a non-empty country counts as present; admin area and
         // city follow the same rule.
         boolean thisHasString = this.country_.isEmpty() ^ true;
         String thisString = this.country_;
         boolean otherHasString;
         if (!other.country_.isEmpty()) {
            otherHasString = true;
         } else {
            otherHasString = false;
         }

         this.country_ = visitor.visitString(thisHasString, thisString, otherHasString, other.country_);
         thisHasString = this.adminArea_.isEmpty() ^ true;
         thisString = this.adminArea_;
         if (!other.adminArea_.isEmpty()) {
            otherHasString = true;
         } else {
            otherHasString = false;
         }

         this.adminArea_ = visitor.visitString(thisHasString, thisString, otherHasString, other.adminArea_);
         thisHasString = this.city_.isEmpty() ^ true;
         thisString = this.city_;
         if (!other.city_.isEmpty()) {
            otherHasString = true;
         } else {
            otherHasString = false;
         }

         this.city_ = visitor.visitString(thisHasString, thisString, otherHasString, other.city_);
         return this;
      case MERGE_FROM_STREAM:
         // Reads tag after tag until end of input. A field seen twice keeps its last value, and
         // unknown fields are skipped.
         CodedInputStream input = (CodedInputStream)arg0;

         while(!done) {
            try {
               int tag = input.readTag();
               if (tag != 0) {
                  // Tag 8 is field 1 as a varint; a negative value arrives in ten bytes and still
                  // decodes to the int.
                  if (tag == 8) {
                     this.result_ = input.readInt32();
                     continue;
                  }

                  // Tags 18, 26 and 34 are fields 2, 3 and 4 with wire type 2;
                  // readStringRequireUtf8 rejects invalid UTF-8 with
                  // InvalidProtocolBufferException.
                  if (tag == 18) {
                     this.country_ = input.readStringRequireUtf8();
                     continue;
                  }

                  if (tag == 26) {
                     this.adminArea_ = input.readStringRequireUtf8();
                     continue;
                  }

                  if (tag == 34) {
                     this.city_ = input.readStringRequireUtf8();
                     continue;
                  }

                  // skipField returns false for an end-group tag, which ends the loop the same way
                  // a 0 tag does.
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
            synchronized(Base$geo_result.class) {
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

   public String getAdminArea() {
      return this.adminArea_;
   }

   /**
    * Builds a new ByteString from the string on every call.
    */
   public ByteString getAdminAreaBytes() {
      return ByteString.copyFromUtf8(this.adminArea_);
   }

   public String getCity() {
      return this.city_;
   }

   public ByteString getCityBytes() {
      return ByteString.copyFromUtf8(this.city_);
   }

   public String getCountry() {
      return this.country_;
   }

   public ByteString getCountryBytes() {
      return ByteString.copyFromUtf8(this.country_);
   }

   public int getResult() {
      return this.result_;
   }

   @Override
   public int getSerializedSize() {
      // -1 means not yet computed; after the first pass the cached total is returned.
      int size = this.memoizedSerializedSize;
      if (size != -1) {
         return size;
      } else {
         int result = this.result_;
         // Example: result 3 plus country "FR" gives (1 + 1) + (1 + 1 + 2) = 6 bytes, while a
         // negative result alone costs 1 + 10 = 11.
         if (result != 0) {
            // negative values are written as ten-byte varints
            size = CodedOutputStream.computeTagSize(1) + (result >= 0 ? CodedOutputStream.computeUInt32SizeNoTag(result) : 10);
         } else {
            size = 0;
         }

         if (!this.country_.isEmpty()) {
            // A string's size is a varint length plus its UTF-8 bytes, so each non-ASCII character
            // counts as several bytes.
            size += CodedOutputStream.computeTagSize(2) + CodedOutputStream.computeStringSizeNoTag(this.getCountry());
         }

         if (!this.adminArea_.isEmpty()) {
            size += CodedOutputStream.computeTagSize(3) + CodedOutputStream.computeStringSizeNoTag(this.getAdminArea());
         }

         if (!this.city_.isEmpty()) {
            size += CodedOutputStream.computeTagSize(4) + CodedOutputStream.computeStringSizeNoTag(this.getCity());
         }

         this.memoizedSerializedSize = size;
         return size;
      }
   }

   @Override
   public void writeTo(CodedOutputStream output) throws IOException {
      // Field order and skip conditions must match getSerializedSize, since output buffers are
      // sized from it.
      int result = this.result_;
      if (result != 0) {
         output.writeInt32(1, result);
      }

      if (!this.country_.isEmpty()) {
         output.writeString(2, this.getCountry());
      }

      if (!this.adminArea_.isEmpty()) {
         output.writeString(3, this.getAdminArea());
      }

      if (!this.city_.isEmpty()) {
         output.writeString(4, this.getCity());
      }

   }

   /**
    * Builder that starts from the default instance; it declares no field setters and works through
    * inherited Builder methods.
    */
   public static final class GeoResultBuilder extends GeneratedMessageLite.Builder<Base$geo_result, Base$geo_result.GeoResultBuilder> implements MessageLiteOrBuilder {
      private GeoResultBuilder() {
         super(Base$geo_result.defaultInstance());
      }

      GeoResultBuilder(int unused) {
         this();
      }
   }
}
