/*
 * Carries a typed property as a Kafka record header whose bytes are a JSON object holding a type
 * tag and a value; the header key stays outside the JSON. Writing goes through of(key, value),
 * which picks the tag from the value's exact class, and value(), which serializes with the shared
 * ObjectMapper. Reading goes through get or of(Header), which parse the bytes and restore the key.
 * convertedValue then turns Jackson's generic value back into the tagged Java type.
 */
package io.confluent.kafka.jms;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.common.base.Charsets;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE,
                getterVisibility = JsonAutoDetect.Visibility.NONE,
                setterVisibility = JsonAutoDetect.Visibility.NONE)
public class JsonHeader implements Header {

  private static final Logger log = LoggerFactory.getLogger(JsonHeader.class);

  @JsonIgnore
  String key;

  @JsonProperty("type")
  Type type;

  @JsonProperty("value")
  Object value;

  public static JsonHeader of(Header header) {
    try {
      JsonHeader jsonHeader;
      if (null == header.value()) {
        jsonHeader = new JsonHeader(header.key(), null, JsonHeader.class);
      } else {
        // Jackson picks its own Java types for the value, e.g. Integer for a small number whatever
        // its tag. Parse errors surface as IllegalStateException.
        jsonHeader = OBJECT_MAPPER_INSTANCE.readValue(header.value(), JsonHeader.class);
      }
      // Set after parsing because auto-detection is off and key is ignored, so the JSON never
      // holds it.
      jsonHeader.key = header.key();
      return jsonHeader;
    } catch (IOException e) {
      throw new IllegalStateException("Could not deserialize.", e);
    }
  }

  /**
   * lastHeader picks the most recently added header with that name, so the latest set wins; an
   * absent name returns null.
   */
  public static JsonHeader get(Headers headers, String headerName) {
    Header header = headers.lastHeader(headerName);
    if (null == header) {
      return null;
    } else {
      return of(header);
    }
  }

  /**
   * add appends rather than replaces, so older headers with the same name stay in the record.
   */
  public static void set(Headers headers, String headerName, Object value) {
    headers.add(JsonHeader.of(headerName, value));
  }

  public enum Type {
    BOOLEAN,
    BYTE,
    SHORT,
    CHAR,
    INT,
    LONG,
    FLOAT,
    DOUBLE,
    STRING,
    BYTEARRAY
  }

  /**
   * Example: a BYTE header holding 7 is read back as Integer 7, and byteValue makes it Byte 7.
   * CHAR and BYTEARRAY values were written as a one-character string and base64 text, so they are
   * recovered with charAt(0) and a base64 decode. A STRING with a null value returns null.
   */
  public Object convertedValue() {
    Object result;
    switch (type) {
      case BOOLEAN:
        result = ((Boolean) value).booleanValue();
        break;
      case BYTE:
        result = ((Number) value).byteValue();
        break;
      case SHORT:
        result = ((Number) value).shortValue();
        break;
      case CHAR:
        result = ((String) value).charAt(0);
        break;
      case INT:
        result = ((Number) value).intValue();
        break;
      case LONG:
        result = ((Number) value).longValue();
        break;
      case FLOAT:
        result = ((Number) value).floatValue();
        break;
      case DOUBLE:
        result = ((Number) value).doubleValue();
        break;
      case STRING:
        result = (String) value;
        break;
      case BYTEARRAY:
        if (value instanceof String) {
          result = BaseEncoding.base64().decode((CharSequence) value);
        } else {
          throw new UnsupportedOperationException();
        }
        break;
      default:
        throw new UnsupportedOperationException(String.format(
            "'%s' is not a supported type.",
            type));
    }
    return result;
  }

  @Override
  public String key() {
    return this.key;
  }

  /**
   * Shared by all headers; it writes compact single-line JSON and BigDecimal in plain rather than
   * exponent notation.
   */
  static final ObjectMapper OBJECT_MAPPER_INSTANCE = new ObjectMapper();

  static {
    OBJECT_MAPPER_INSTANCE.configure(SerializationFeature.INDENT_OUTPUT, false);
    OBJECT_MAPPER_INSTANCE.configure(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN, true);
  }

  /**
   * Lookup is by exact class, so types such as BigDecimal are rejected by of(key, value).
   * Autoboxed primitives do match.
   */
  static final Map<Class<?>, Type> TYPE_LOOKUP;

  static {
    Map<Class<?>, Type> typeLookup = new HashMap<>();
    typeLookup.put(Byte.class, Type.BYTE);
    typeLookup.put(Short.class, Type.SHORT);
    typeLookup.put(Integer.class, Type.INT);
    typeLookup.put(Long.class, Type.LONG);
    typeLookup.put(Float.class, Type.FLOAT);
    typeLookup.put(Double.class, Type.DOUBLE);
    typeLookup.put(String.class, Type.STRING);
    typeLookup.put(byte[].class, Type.BYTEARRAY);
    typeLookup.put(Boolean.class, Type.BOOLEAN);
    typeLookup.put(Character.class, Type.CHAR);
    TYPE_LOOKUP = ImmutableMap.copyOf(typeLookup);
  }

  /**
   * Serialized again on every call; for example, of("n", 5) yields JSON with type INT and value 5.
   */
  @Override
  public byte[] value() {
    try {
      byte[] result = OBJECT_MAPPER_INSTANCE.writeValueAsBytes(this);
      if (log.isTraceEnabled()) {
        log.trace("value() - Serialized {} as {}", this.key, new String(result, Charsets.UTF_8));
      }
      return result;
    } catch (JsonProcessingException e) {
      throw new IllegalStateException("Exception thrown serializing header.", e);
    }
  }

  // Jackson needs a no-argument constructor to create instances when deserializing.
  public JsonHeader() {
  }

  private JsonHeader(String key, Type type, Object value) {
    this.key = key;
    this.type = type;
    this.value = value;
  }

  /**
   * A null value is tagged STRING so it reads back as null. An unsupported class fails checkState
   * with an IllegalStateException that names it.
   */
  public static JsonHeader of(String key, Object value) {
    Preconditions.checkNotNull(key, "key cannot be null.");
    if (value == null) {
      return new JsonHeader(key, Type.STRING, null);
    }
    Class<?> valueClass = value.getClass();

    Preconditions.checkState(
        TYPE_LOOKUP.containsKey(valueClass),
        "'%s' is not a supported type.",
        valueClass.getSimpleName());
    return new JsonHeader(key, TYPE_LOOKUP.get(valueClass), value);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("type", type)
        .add("value", value)
        .toString();
  }
}
