/*
 * Top-level immutable message combining a Span, a list of Section, an Envelope and a title.
 * PayloadBuilder gathers them through chained setters and addSections, and build passes them to
 * the package-private constructor. toByteArray hands the built object to ProtoEncoder.encode. The
 * getters carry ProtoField tags 1 to 4 in the order span, sections, envelope, title.
 */
package app.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import encoding.ProtoEncoder;
import proto.ProtoField;

public final class Payload {
  private final Span span;
  private final List<Section> sections;
  private final Envelope envelope;
  private final String title;

  Payload(Span span, List<Section> sections, Envelope envelope, String title) {
    this.span = span;
    this.sections = sections;
    this.envelope = envelope;
    this.title = title;
  }

  public static PayloadBuilder newBuilder() {
    return new PayloadBuilder();
  }

  @ProtoField(tag = 4)
  public String getTitle() {
    return title;
  }

  @ProtoField(tag = 3)
  public Envelope getEnvelope() {
    return envelope;
  }

  @ProtoField(tag = 2)
  public List<Section> getSections() {
    return sections;
  }

  @ProtoField(tag = 1)
  public Span getSpan() {
    return span;
  }

  public byte[] toByteArray() {
    return ProtoEncoder.encode(this);
  }

  public static final class PayloadBuilder {
    private Span span;
    private List<Section> sections;
    private Envelope envelope;
    private String title;

    /**
     * Span and envelope start null and sections starts as an empty mutable list, so a payload
     * built with no calls has no span, no envelope, no sections and an empty title.
     */
    PayloadBuilder() {
      this.span = null;
      this.sections = new ArrayList<Section>();
      this.envelope = null;
      this.title = "";
    }

    public PayloadBuilder addSections(Section section) {
      this.sections.add(section);
      return this;
    }

    public Payload build() {
      // Collections.unmodifiableList wraps the builder's list rather than copying it, so the
      // payload's list reads through to this builder's list.
      return new Payload(span, Collections.unmodifiableList(sections), envelope, title);
    }

    public PayloadBuilder setTitle(String title) {
      this.title = title;
      return this;
    }

    public PayloadBuilder setEnvelope(Envelope envelope) {
      this.envelope = envelope;
      return this;
    }

    public PayloadBuilder setSpan(Span span) {
      this.span = span;
      return this;
    }
  }

  private static final Payload DEFAULT_INSTANCE = new PayloadBuilder().build();
}
