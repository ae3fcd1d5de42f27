/*
 * Holds one immutable string entry, read through the tag-1 getter. The nested builder starts the
 * value as an empty string, so an entry built without setValue carries that empty value; setValue
 * returns the builder for chaining.
 */
package app.message;

import proto.ProtoField;

/**
 * One item of a Section: a value under tag 1, empty when unset.
 */
public final class SectionEntry {
  private final String value;

  SectionEntry(String value) {
    this.value = value;
  }

  public static SectionEntryBuilder newBuilder() {
    return new SectionEntryBuilder();
  }

  @ProtoField(tag = 1)
  public String getValue() {
    return value;
  }

  public static final class SectionEntryBuilder {
    private String value;

    SectionEntryBuilder() {
      this.value = "";
    }

    public SectionEntry build() {
      return new SectionEntry(value);
    }

    public SectionEntryBuilder setValue(String value) {
      this.value = value;
      return this;
    }
  }

  private static final SectionEntry DEFAULT_INSTANCE = new SectionEntryBuilder().build();
}
