/*
 * Immutable pair of long values, start and end, made through SpanBuilder's chained setters; build
 * copies the builder's current values into a new Span. The getters carry ProtoField tags 1 (start)
 * and 2 (end).
 */
package app.message;

import proto.ProtoField;

public final class Span {
  private final long start;
  private final long end;

  Span(long start, long end) {
    this.start = start;
    this.end = end;
  }

  public static SpanBuilder newBuilder() {
    return new SpanBuilder();
  }

  @ProtoField(tag = 2)
  public long getEnd() {
    return end;
  }

  @ProtoField(tag = 1)
  public long getStart() {
    return start;
  }

  public static final class SpanBuilder {
    private long start;
    private long end;

    /**
     * Both fields default to 0 when no setter is called.
     */
    SpanBuilder() {
      this.start = 0L;
      this.end = 0L;
    }

    public Span build() {
      return new Span(start, end);
    }

    public SpanBuilder setEnd(long end) {
      this.end = end;
      return this;
    }

    public SpanBuilder setStart(long start) {
      this.start = start;
      return this;
    }
  }

  private static final Span DEFAULT_INSTANCE = new SpanBuilder().build();
}
