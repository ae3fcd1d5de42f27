/*
 * Immutable pair of long values, start and end, made through IntervalBuilder: each setter returns
 * the builder so calls chain, and build copies the current values into a new Interval. The getters
 * carry ProtoField tags 1 (start) and 2 (end).
 */
package app.message;

import proto.ProtoField;

public final class Interval {
  private final long start;
  private final long end;

  Interval(long start, long end) {
    this.start = start;
    this.end = end;
  }

  public static IntervalBuilder newBuilder() {
    return new IntervalBuilder();
  }

  @ProtoField(tag = 1)
  public long getStart() {
    return start;
  }

  @ProtoField(tag = 2)
  public long getEnd() {
    return end;
  }

  public static final class IntervalBuilder {
    private long start;
    private long end;

    /**
     * Both fields start at 0, so a field never set builds as 0.
     */
    IntervalBuilder() {
      this.start = 0L;
      this.end = 0L;
    }

    public Interval build() {
      return new Interval(start, end);
    }

    public IntervalBuilder setStart(long start) {
      this.start = start;
      return this;
    }

    public IntervalBuilder setEnd(long end) {
      this.end = end;
      return this;
    }
  }

  private static final Interval DEFAULT_INSTANCE = new IntervalBuilder().build();
}
