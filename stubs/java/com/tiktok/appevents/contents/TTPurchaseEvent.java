/* Stand-in for TikTok's Business SDK: a purchase event with its value and currency. */
package com.tiktok.appevents.contents;

public class TTPurchaseEvent {
  public final double value;
  public final TTContentsEventConstants.Currency currency;

  private TTPurchaseEvent(double value, TTContentsEventConstants.Currency currency) {
    this.value = value;
    this.currency = currency;
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Override
  public String toString() {
    return "Purchase " + value + " " + currency;
  }

  public static class Builder {
    private double value;
    private TTContentsEventConstants.Currency currency;

    public Builder setValue(double value) {
      this.value = value;
      return this;
    }

    public Builder setCurrency(TTContentsEventConstants.Currency currency) {
      this.currency = currency;
      return this;
    }

    public TTPurchaseEvent build() {
      return new TTPurchaseEvent(value, currency);
    }
  }
}
