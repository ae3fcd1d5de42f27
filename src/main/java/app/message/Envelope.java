/*
 * Immutable message holding one Interval, built through EnvelopeBuilder, whose setInner returns
 * the builder so calls chain. The getter carries ProtoField tag 1. The builder starts with no
 * Interval, so an Envelope built without setInner holds null.
 */
package app.message;

import proto.ProtoField;

public final class Envelope {
  private final Interval inner;

  Envelope(Interval inner) {
    this.inner = inner;
  }

  public static EnvelopeBuilder newBuilder() {
    return new EnvelopeBuilder();
  }

  @ProtoField(tag = 1)
  public Interval getInner() {
    return inner;
  }

  public static final class EnvelopeBuilder {
    private Interval inner;

    EnvelopeBuilder() {
      this.inner = null;
    }

    public Envelope build() {
      return new Envelope(inner);
    }

    public EnvelopeBuilder setInner(Interval inner) {
      this.inner = inner;
      return this;
    }
  }

  private static final Envelope DEFAULT_INSTANCE = new EnvelopeBuilder().build();
}
