/*
 * Immutable named group of SectionEntry items, made through SectionBuilder with chained setName
 * and setItems calls. build wraps the items in Collections.unmodifiableList. The getters carry
 * ProtoField tags 1 (name) and 2 (items).
 */
package app.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import proto.ProtoField;

public final class Section {
  private final String name;
  private final List<SectionEntry> items;

  Section(String name, List<SectionEntry> items) {
    this.name = name;
    this.items = items;
  }

  public static SectionBuilder newBuilder() {
    return new SectionBuilder();
  }

  @ProtoField(tag = 2)
  public List<SectionEntry> getItems() {
    return items;
  }

  @ProtoField(tag = 1)
  public String getName() {
    return name;
  }

  public static final class SectionBuilder {
    private String name;
    private List<SectionEntry> items;

    SectionBuilder() {
      this.name = "";
      this.items = new ArrayList<SectionEntry>();
    }

    public Section build() {
      return new Section(name, Collections.unmodifiableList(items));
    }

    /**
     * Replaces the builder's list with the caller's own list; build wraps that same list without
     * copying it, so later changes the caller makes to it show through.
     */
    public SectionBuilder setItems(List<SectionEntry> items) {
      this.items = items;
      return this;
    }

    public SectionBuilder setName(String name) {
      this.name = name;
      return this;
    }
  }

  private static final Section DEFAULT_INSTANCE = new SectionBuilder().build();
}
