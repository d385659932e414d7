/*
 * Represents a decimal number that may also be positive infinity, negative infinity or NaN, as a
 * kind tag paired with a BigDecimal that holds a number only for the NORMAL kind; the special
 * kinds store zero there. Each arithmetic method switches on the kinds of both operands, hands two
 * NORMAL values to BigDecimal and otherwise returns one of the shared special constants. Sign,
 * integer-conversion and magnitude queries report NaN or infinity through the checked
 * NaNException, which the arithmetic methods catch and turn into NAN. The hyperbolic functions
 * pass through double and come back through the double constructor, which rounds to 14 significant
 * digits. format and toString render the infinities as the infinity sign, and format picks plain
 * or scientific notation by magnitude.
 */
package com.evtefen.starlight;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Objects;

/**
 * Decimal number extended with positive and negative infinity and NaN.
 */
public class ExtendedBigDecimal {

  /**
   * The kind decides how value is read: only NORMAL carries a number, MINF and PINF are the two
   * infinities, and NAN is not-a-number.
   */
  public static enum ValueKind { NORMAL, MINF, PINF, NAN };

  /**
   * Both fields are final and are set once by each constructor, and equals and hashCode both read
   * them.
   */
  public final ValueKind kind;
  /**
   * For every non-NORMAL kind the constructors store zero here, so two infinities of the same sign
   * are equal under equals.
   */
  public final BigDecimal value;

  /**
   * Significant digits kept when converting a double; it also sets the isNegligible threshold,
   * where a magnitude below -12 counts as negligible.
   */
  private static int defaultPrecision = 14;
  /**
   * Significant digits used when a division or remainder cannot be computed exactly.
   */
  private static int divisionPrecision = 35;
  private static MathContext unlimitedFloorContext
      = new MathContext(0, RoundingMode.FLOOR);
  /**
   * 14 digits with half-up rounding; only the double constructor uses it.
   */
  private static MathContext defaultRoundingContext
      = new MathContext(defaultPrecision, RoundingMode.HALF_UP);
  /**
   * Used only as the fallback context in remainder.
   */
  private static MathContext divisionFloorContext
      = new MathContext(divisionPrecision, RoundingMode.FLOOR);
  /**
   * Used only as the fallback context in divide.
   */
  private static MathContext divisionRoundingContext
      = new MathContext(divisionPrecision, RoundingMode.HALF_UP);

  /**
   * Some useful constants
   */
  public static final ExtendedBigDecimal ZERO
      = new ExtendedBigDecimal(0);
  public static final ExtendedBigDecimal ONE
      = new ExtendedBigDecimal(1);
  public static final ExtendedBigDecimal TWO
      = new ExtendedBigDecimal(2);
  public static final ExtendedBigDecimal MINUS_ONE
      = new ExtendedBigDecimal(-1);
  public static final ExtendedBigDecimal TEN
      = new ExtendedBigDecimal(10);
  /**
   * Arithmetic methods return these shared instances for special results, but a freshly built PINF
   * is still equal to this one because equals compares kind and value.
   */
  public static final ExtendedBigDecimal POSITIVE_INFINITY
      = new ExtendedBigDecimal(ValueKind.PINF);
  public static final ExtendedBigDecimal NEGATIVE_INFINITY
      = new ExtendedBigDecimal(ValueKind.MINF);
  public static final ExtendedBigDecimal NAN
      = new ExtendedBigDecimal(ValueKind.NAN);

  /**
   * Checked exception thrown by signum, the integer conversions and magnitude on non-NORMAL
   * values; the arithmetic methods catch it and return NAN.
   */
  public static class NaNException extends Exception {
    public NaNException(String message) {
      super(message);
    }
  }

  /**
   * Convert the argument to an ExtendedBigDecimal rounded to 14 significant
   * digits; infinities and NaN are stored as the matching special kinds.
   */
  public ExtendedBigDecimal(double doubleValue) {
    // Special doubles are mapped to special kinds before BigDecimal sees them, because new
    // BigDecimal(double, MathContext) throws NumberFormatException on NaN and infinities.
    if (Double.isNaN(doubleValue)) {
      this.kind = ValueKind.NAN;
      this.value = BigDecimal.ZERO;
    } else if (doubleValue == Double.NEGATIVE_INFINITY) {
      this.kind = ValueKind.MINF;
      this.value = BigDecimal.ZERO;
    } else if (doubleValue == Double.POSITIVE_INFINITY) {
      this.kind = ValueKind.PINF;
      this.value = BigDecimal.ZERO;
    } else {
      this.kind = ValueKind.NORMAL;
      // The exact binary value is rounded half-up to 14 significant digits, so 0.1 becomes
      // 0.10000000000000 with scale 14, which is not equal under equals to a value parsed from the
      // string "0.1".
      this.value = new BigDecimal(doubleValue, defaultRoundingContext);
    }
  }

  /**
   * Create an ExtendedBigDecimal that represents a (possibly) extended value
   *
   * @param valueKind kind of value this representing
   */
  public ExtendedBigDecimal(ValueKind valueKind) {
    this.kind = valueKind;
    // Both branches give zero, so a NORMAL value built this way is zero with scale 0 and equals
    // ZERO.
    this.value = valueKind == ValueKind.NORMAL
        ? new BigDecimal(0)
        : BigDecimal.ZERO;
  }

  /**
   * Create an ExtendedBigDecimal that represents an integer
   *
   * @param intValue integer this represents
   */
  public ExtendedBigDecimal(int intValue) {
    this.kind = ValueKind.NORMAL;
    this.value = new BigDecimal(intValue);
  }

  public ExtendedBigDecimal(String stringValue) {
    this.kind = ValueKind.NORMAL;
    // Uses BigDecimal's string grammar and keeps the written scale, so "1.50" and "1.5" are not
    // equal under equals; malformed text throws NumberFormatException.
    this.value = new BigDecimal(stringValue);
  }

  public ExtendedBigDecimal(BigInteger bigIntegerValue) {
    this.kind = ValueKind.NORMAL;
    this.value = new BigDecimal(bigIntegerValue);
  }

  public ExtendedBigDecimal(BigDecimal bigDecimalValue) {
    this.kind = ValueKind.NORMAL;
    // The argument is stored without rounding, so its precision and scale carry into later
    // arithmetic.
    this.value = bigDecimalValue;
  }

  public boolean isInfinite() {
    return (kind == ValueKind.MINF || kind == ValueKind.PINF);
  }

  public boolean isNormal() {
    return kind == ValueKind.NORMAL;
  }

  public boolean isNegative() {
    // NaN and zero are never negative.
    return kind == ValueKind.MINF
        || (kind == ValueKind.NORMAL && value.signum() < 0);
  }

  /** @throws NaNException if taking signum of a NaN */
  public int signum()
      throws NaNException {
    switch (kind) {
      case NORMAL:
        return value.signum();
      case PINF:
        return 1;
      case MINF:
        return -1;
      case NAN:
        throw new NaNException("Trying to get sign of a NaN value.");
      default:
        return 0;
    }
  }

  public boolean isEqualWithin(ExtendedBigDecimal y, BigDecimal epsilon)
      throws NaNException {
    // NaN is checked first, so it throws even when the other operand is infinite.
    if (kind == ValueKind.NAN || y.kind == ValueKind.NAN) {
      throw new NaNException("Comparing to NaN.");
    }
    // Operands of different kinds never match, and two infinities of the same sign always match
    // whatever epsilon is.
    if (kind != y.kind) {
      return false;
    }
    if (kind == ValueKind.NORMAL) {
      // The bound is inclusive: 1.00001 and 1.00002 with epsilon 0.00001 differ by exactly epsilon
      // and count as equal.
      if (value.subtract(y.value).abs().compareTo(epsilon) > 0) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean equals(Object obj) {
    try {
      // A null argument casts without error and fails the y != null test; BigDecimal.equals also
      // compares scale, so 2.0 and 2.00 are unequal here.
      ExtendedBigDecimal y = (ExtendedBigDecimal) obj;
      return y != null && kind == y.kind && value.equals(y.value);
    } catch (ClassCastException e) {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal objects get equal hashes.
    return Objects.hash(kind, value);
  }

  public ExtendedBigDecimal floor() {
    switch (kind) {
      case NORMAL:
        // FLOOR rounds toward negative infinity: 2.5 becomes 2 and -2.5 becomes -3.
        return new ExtendedBigDecimal(value.setScale(0, RoundingMode.FLOOR));
      case PINF:
        return POSITIVE_INFINITY;
      case MINF:
        return NEGATIVE_INFINITY;
      case NAN:
      default:
        return NAN;
    }
  }

  public ExtendedBigDecimal fractionPart() {
    switch (kind) {
      case NORMAL:
        // Subtracting the floor keeps the result in [0, 1) even for negatives: -2.5 - (-3) = 0.5.
        return this.subtract(floor());
      case PINF:
      case MINF:
      case NAN:
      default:
        return NAN;
    }
  }

  /** @throws NaNException on infinity and NaN values */
  public BigInteger toBigInteger()
      throws NaNException {
    if (kind != ValueKind.NORMAL) {
      throw new NaNException("NaN or infinite values"
          + " can't be represented as an integer.");
    }
    // BigDecimal.toBigInteger drops the fraction toward zero, so -2.7 gives -2.
    return value.toBigInteger();
  }

  /**
   * @throws ArithmeticException if the value has a nonzero fractional part
   */
  public BigInteger toBigIntegerExact()
      throws NaNException, ArithmeticException {
    if (kind != ValueKind.NORMAL) {
      throw new NaNException("NaN or infinite values"
          + " can't be represented as an integer.");
    }
    return value.toBigIntegerExact();
  }

  /**
   * @throws ArithmeticException if the value is not integer or is too large to fit in a
   * signed 32-bit integer
   */
  public int toIntExact()
      throws NaNException, ArithmeticException {
    if (kind != ValueKind.NORMAL) {
      throw new NaNException("NaN or infinite values"
          + " can't be represented as an integer.");
    }
    // intValueExact throws when the fraction is nonzero or the value is outside int range: 3.0
    // passes, 3.5 throws.
    return value.intValueExact();
  }

  /** @throws NaNException on infinite and NaN arguments */
  public long toLong()
      throws NaNException {
    if (kind != ValueKind.NORMAL) {
      throw new NaNException("NaN or infinite values"
          + " can't be represented as an integer.");
    }
    // longValue drops the fraction and keeps only the low-order 64 bits of the integer part, so
    // values beyond long range wrap instead of throwing.
    return value.longValue();
  }

  public double toDouble() {
    switch (kind) {
      case NORMAL:
        // doubleValue may lose digits, and a value beyond double range becomes an infinite double.
        return value.doubleValue();
      case PINF:
        return Double.POSITIVE_INFINITY;
      case MINF:
        return Double.NEGATIVE_INFINITY;
      case NAN:
        return Double.NaN;
      default:
        return 0.0;
    }
  }

  /**
   * abs of infinities returns positive infinity, abs of NaN is NaN
   */
  public ExtendedBigDecimal abs() {
    switch (kind) {
      case NORMAL:
        return new ExtendedBigDecimal(value.abs());
      case PINF:
        return POSITIVE_INFINITY;
      case MINF:
        return POSITIVE_INFINITY;
      case NAN:
      default:
        return NAN;
    }
  }

  /**
   * negate infinities works properly, negating NaN is NaN
   */
  public ExtendedBigDecimal negate() {
    switch (kind) {
      case NORMAL:
        return new ExtendedBigDecimal(value.negate());
      case PINF:
        return NEGATIVE_INFINITY;
      case MINF:
        return POSITIVE_INFINITY;
      case NAN:
      default:
        return NAN;
    }
  }

  /**
   * infinities add properly, adding NaN to anything is NaN
   */
  public ExtendedBigDecimal add(ExtendedBigDecimal y) {
    // The outer switch picks the left operand's kind and the inner switch the right's; NaN on
    // either side gives NAN, and opposite infinities cancel to NAN.
    switch (kind) {
      case NORMAL:
        switch (y.kind) {
          case NORMAL:
            // Exact sum: BigDecimal.add keeps the larger of the two scales and does not round.
            return new ExtendedBigDecimal(value.add(y.value));
          case PINF:
            return POSITIVE_INFINITY;
          case MINF:
            return NEGATIVE_INFINITY;
          case NAN:
            return NAN;
          default:
            return NAN;
        }
      case PINF:
        switch (y.kind) {
          case NORMAL:
          case PINF:
            return POSITIVE_INFINITY;
          case MINF:
          case NAN:
            return NAN;
          default:
            return NAN;
        }
      case MINF:
        switch (y.kind) {
          case NORMAL:
          case MINF:
            return NEGATIVE_INFINITY;
          case PINF:
          case NAN:
            return NAN;
          default:
            return NAN;
        }
      case NAN:
      default:
        return NAN;
    }
  }

  /**
   * infinities subtract properly, subtracting NaN from anything is NaN
   */
  public ExtendedBigDecimal subtract(ExtendedBigDecimal y) {
    switch (kind) {
      case NORMAL:
        switch (y.kind) {
          case NORMAL:
            return new ExtendedBigDecimal(value.subtract(y.value));
          case PINF:
            return NEGATIVE_INFINITY;
          case MINF:
            return POSITIVE_INFINITY;
          case NAN:
            return NAN;
          default:
            return NAN;
        }
      // Infinity minus the same infinity is NAN, while infinity minus the opposite infinity or a
      // finite number keeps the left operand's sign.
      case PINF:
        switch (y.kind) {
          case NORMAL:
          case MINF:
            return POSITIVE_INFINITY;
          case PINF:
          case NAN:
            return NAN;
          default:
            return NAN;
        }
      case MINF:
        switch (y.kind) {
          case NORMAL:
          case PINF:
            return NEGATIVE_INFINITY;
          case MINF:
          case NAN:
            return NAN;
          default:
            return NAN;
        }
      case NAN:
      default:
        return NAN;
    }
  }

  /**
   * infinities multiply properly, multiplying NaN from anything is NaN
   */
  public ExtendedBigDecimal multiply(ExtendedBigDecimal y) {
    // signum declares NaNException, so its calls sit inside this try, and any NaNException caught
    // here becomes NAN.
    try {
      switch (kind) {
        case NORMAL:
          switch (y.kind) {
            case NORMAL:
              // Exact product whose scale is the sum of the operand scales: 1.5 × 2.25 = 3.375.
              return new ExtendedBigDecimal(value.multiply(y.value));
            case PINF:
              // A finite number times infinity takes its sign from the finite operand: -2 ×
              // infinity is negative infinity, and 0 × infinity is NaN.
              switch (signum()) {
                case -1:
                  return NEGATIVE_INFINITY;
                case 0:
                  return NAN;
                case 1:
                  return POSITIVE_INFINITY;
              }
            case MINF:
              switch (signum()) {
                case -1:
                  return POSITIVE_INFINITY;
                case 0:
                  return NAN;
                case 1:
                  return NEGATIVE_INFINITY;
              }
            case NAN:
              return NAN;
            default:
              return NAN;
          }
        case PINF:
          switch (y.kind) {
            case NORMAL:
              // y is NORMAL here, so its sign decides: infinity × -3 is negative infinity and
              // infinity × 0 is NaN.
              switch (y.signum()) {
                case -1:
                  return NEGATIVE_INFINITY;
                case 0:
                  return NAN;
                case 1:
                  return POSITIVE_INFINITY;
                default:
                  return POSITIVE_INFINITY;
              }
            case PINF:
              return POSITIVE_INFINITY;
            case MINF:
              return NEGATIVE_INFINITY;
            case NAN:
              return NAN;
            default:
              return POSITIVE_INFINITY;
          }
        case MINF:
          switch (y.kind) {
            case NORMAL:
              switch (y.signum()) {
                case -1:
                  return POSITIVE_INFINITY;
                case 0:
                  return NAN;
                case 1:
                  return NEGATIVE_INFINITY;
                default:
                  return NEGATIVE_INFINITY;
              }
            case PINF:
              return NEGATIVE_INFINITY;
            case MINF:
              return POSITIVE_INFINITY;
            case NAN:
              return NAN;
            default:
              return NEGATIVE_INFINITY;
          }
        case NAN:
        default:
          return NAN;
      }
    } catch (NaNException e) {
      return ExtendedBigDecimal.NAN;
    }
  }

  /** Infinities divide properly, dividing NaN from anything is NaN */
  public ExtendedBigDecimal divide(ExtendedBigDecimal y) {
    try {
      // Checked before the kind switch. Only a NORMAL y can have signum 0, and a NaN on either
      // side makes signum throw, which the catch maps to NAN. So 5/0 is positive infinity, -5/0 is
      // negative infinity and 0/0 is NaN.
      if (y.signum() == 0) {
        // division by zero gives an infinity of the dividend's sign, or NaN for zero
        switch (signum()) {
          case -1:
            return NEGATIVE_INFINITY;
          case 1:
            return POSITIVE_INFINITY;
          case 0:
            return NAN;
        }
      }
      switch (kind) {
        case NORMAL:
          switch (y.kind) {
            case NORMAL:
              try {
                // Exact division is tried first; without a context, BigDecimal.divide throws
                // ArithmeticException for a quotient that does not terminate, such as 1/3.
                return new ExtendedBigDecimal(value.divide(y.value));
              } catch (ArithmeticException e) {
                // The fallback rounds half-up to 35 significant digits, so 1/3 becomes 0.333… with
                // 35 threes.
                return new ExtendedBigDecimal(value.divide(y.value,
                    divisionRoundingContext));
              }
            case PINF:
            case MINF:
              // A finite number over either infinity is the shared ZERO, with no sign kept.
              return ZERO;
            case NAN:
              return NAN;
            default:
              return NAN;
          }
        case PINF:
          switch (y.kind) {
            case NORMAL:
              // Infinity over a finite number keeps or flips its sign by y's sign: positive
              // infinity over -2 is negative infinity.
              switch (y.signum()) {
                case -1:
                  return NEGATIVE_INFINITY;
                case 0:
                  return POSITIVE_INFINITY;
                case 1:
                  return POSITIVE_INFINITY;
                default:
                  return NAN;
              }
            // Infinity over infinity, and anything involving NaN, is NaN.
            case PINF:
            case MINF:
            case NAN:
              return NAN;
            default:
              return NAN;
          }
        case MINF:
          switch (y.kind) {
            case NORMAL:
              switch (y.signum()) {
                case -1:
                  return POSITIVE_INFINITY;
                case 0:
                  return NEGATIVE_INFINITY;
                case 1:
                  return NEGATIVE_INFINITY;
                default:
                  return NAN;
              }
            case PINF:
            case MINF:
            case NAN:
              return NAN;
            default:
              return NAN;
          }
        case NAN:
        default:
          return NAN;
      }
    } catch (NaNException e) {
      return ExtendedBigDecimal.NAN;
    }
  }

  public ExtendedBigDecimal remainder(ExtendedBigDecimal y) {
    BigDecimal remainder;
    try {
      switch (kind) {
        case NORMAL:
          switch (y.kind) {
            case NORMAL:
              // A zero divisor gives NaN here, whereas divide gives an infinity for a nonzero
              // dividend.
              if (y.signum() == 0) {
                return NAN;
              }
              // Because the absolute divisor is used, 7 with divisor 3 and 7 with divisor -3 both
              // give 1.
              BigDecimal absY = y.value.abs();
              try {
                // remainder with respect to the absolute value of the divisor
                remainder = value.remainder(absY);
              } catch (ArithmeticException e) {
                // fall back to a limited precision
                remainder = value.remainder(absY, divisionFloorContext);
              }
              // shift a negative remainder into the range [0, |y|)
              if (remainder.signum() < 0) {
                // Example: -7 with divisor 3 or -3 gets -1 from BigDecimal, and adding 3 gives 2.
                return new ExtendedBigDecimal(remainder.add(absY));
              }
              return new ExtendedBigDecimal(remainder);
            case PINF:
              // A finite number modulo either infinity is returned unchanged, including when it is
              // negative.
              return this;
            case MINF:
              return this;
            case NAN:
              return NAN;
            default:
              return NAN;
          }
        // An infinite dividend gives NaN for every divisor.
        case PINF:
          switch (y.kind) {
            case NORMAL:
            case PINF:
            case MINF:
            case NAN:
              return NAN;
            default:
              return NAN;
          }
        case MINF:
          switch (y.kind) {
            case NORMAL:
            case PINF:
            case MINF:
            case NAN:
              return NAN;
            default:
              return NAN;
          }
        case NAN:
        default:
          return NAN;
      }
    } catch (NaNException e) {
      return ExtendedBigDecimal.NAN;
    }
  }

  public ExtendedBigDecimal pow(int n) {
    switch (this.kind) {
      case NORMAL:
        // BigDecimal.pow accepts n from 0 to 999999999 and throws ArithmeticException otherwise; n
        // = 0 gives exactly one.
        return new ExtendedBigDecimal(this.value.pow(n));

      case PINF:
        // Infinity to the power -2 is 0, to the power 0 is NaN, and to the power 3 is infinity.
        return (n < 0) ? ZERO : (n == 0) ? NAN : POSITIVE_INFINITY;

      case MINF:
        // Odd powers keep the minus sign: negative infinity cubed is negative infinity, and
        // squared it is positive infinity.
        return (n < 0) ? ZERO : (n == 0) ? NAN : (n % 2 == 0) ? POSITIVE_INFINITY : NEGATIVE_INFINITY;

      case NAN:
      default:
        return NAN;
    }
  }

  public ExtendedBigDecimal gcd(ExtendedBigDecimal y) {
    try {
      // with an infinite operand the result is the other operand's absolute value
      if (this.isInfinite()) {
        return y.abs();
      }
      if (y.isInfinite()) {
        return this.abs();
      }
      // toLong keeps only the integer part, so 7.9 is used as 7. A NaN operand reaches this point,
      // throws and yields NAN.
      long x1 = this.toLong();
      long x2 = y.toLong();
      // Two zeros give NaN; otherwise the two longs go to MathUtils.gcd.
      return (x1 == 0 && x2 == 0) ? NAN : new ExtendedBigDecimal(MathUtils.gcd(x1, x2));
    } catch (NaNException e) {
      return ExtendedBigDecimal.NAN;
    }
  }

  public ExtendedBigDecimal binomial(ExtendedBigDecimal y) {
    try {
      // Both signum calls run first, so a NaN operand throws and yields NAN before any other case
      // is tested.
      int xSignum = this.signum();
      int ySignum = y.signum();
      // negative operands give zero
      if (xSignum < 0 || ySignum < 0) {
        return ZERO;
      }
      // An infinite x gives ONE when y is zero and infinity otherwise; a finite x with an infinite
      // y gives ZERO.
      if (this.kind == ValueKind.PINF) {
        return (ySignum == 0) ? ONE : POSITIVE_INFINITY;
      } else if (y.kind == ValueKind.PINF) {
        return ZERO;
      }
      // Fractions are dropped toward zero before MathUtils.binomial receives the operands.
      long x1 = this.toLong();
      long x2 = y.toLong();
      return new ExtendedBigDecimal(MathUtils.binomial(x1, x2));
    } catch (NaNException e) {
      return ExtendedBigDecimal.NAN;
    }
  }

  public ExtendedBigDecimal permutation(ExtendedBigDecimal y) {
    try {
      int xSignum = this.signum();
      int ySignum = y.signum();
      // negative operands give zero
      if (xSignum < 0 || ySignum < 0) {
        return ZERO;
      }
      if (this.kind == ValueKind.PINF) {
        // Same rules as binomial: an infinite x gives ONE for y zero and infinity otherwise, and
        // an infinite y gives ZERO.
        return (ySignum == 0) ? ONE : POSITIVE_INFINITY;
      } else if (y.kind == ValueKind.PINF) {
        return ZERO;
      }
      long x1 = this.toLong();
      long x2 = y.toLong();
      return new ExtendedBigDecimal(MathUtils.permutation(x1, x2));
    } catch (NaNException e) {
      return ExtendedBigDecimal.NAN;
    }
  }

  public ExtendedBigDecimal asinh() {
    switch (kind) {
      case NORMAL:
        // The work is done in double precision, and the constructor then rounds the result to 14
        // significant digits.
        double x = toDouble();
        // Taken on |x| with the sign put back, so a large negative x does not cancel to 0.
        return new ExtendedBigDecimal(Math.signum(x) * Math.log(Math.abs(x)
            + Math.sqrt(x * x + 1)));
      case MINF:
        return NEGATIVE_INFINITY;
      case PINF:
        return POSITIVE_INFINITY;
      case NAN:
      default:
        return NAN;
    }
  }

  public ExtendedBigDecimal acosh() {
    switch (kind) {
      case NORMAL:
        double x = toDouble();
        // Every x below 1 ends as NAN: for |x| < 1 the square root is NaN, and for x ≤ -1 the log
        // argument is not positive. x = 1 gives 0.
        return new ExtendedBigDecimal(Math.log(x
            + Math.sqrt(x * x - 1)));
      case MINF:
        // Negative infinity lies outside the domain, so NaN.
        return NAN;
      case PINF:
        return POSITIVE_INFINITY;
      case NAN:
      default:
        return NAN;
    }
  }

  public ExtendedBigDecimal atanh() {
    switch (kind) {
      case NORMAL:
        double x = toDouble();
        // At x = 1 the quotient is 2/0.0, so the result is POSITIVE_INFINITY; x = -1 gives log 0
        // and NEGATIVE_INFINITY. Beyond ±1 the quotient is negative and the result is NAN.
        return new ExtendedBigDecimal(0.5 * Math.log((1 + x)
            / (1 - x)));
      // Infinite arguments lie outside (-1, 1), so every non-NORMAL kind gives NaN.
      case MINF:
      case PINF:
      case NAN:
      default:
        return NAN;
    }
  }

  public int precision() {
    // Special kinds report 0. For NORMAL this is the digit count of the unscaled value, so 0.00123
    // has precision 3.
    return kind != ValueKind.NORMAL ? 0 : value.precision();
  }

  public int magnitude()
      throws NaNException {
    if (kind != ValueKind.NORMAL) {
      throw new NaNException("The magnitude of NaN or infinite numbers "
          + "is undefined.");
    }
    // Precision minus scale gives the position of the leading digit: 123.45 has precision 5 and
    // scale 2, so magnitude 3, and 0.00123 has precision 3 and scale 5, so magnitude -2.
    return value.precision() - value.scale();
  }

  public boolean isNegligible() {
    try {
      // Zero counts as negligible, and so does any magnitude below -12: 1E-14 has magnitude -13
      // and counts, while 1E-13 has magnitude -12 and does not. Infinities and NaN reach the catch
      // and return false.
      return signum() == 0 || magnitude() < -defaultPrecision + 2;
    } catch (NaNException e) {
      return false;
    }
  }

  public String format(DecimalFormat usualFormat, DecimalFormat scientificFormat,
                       int smallerLimit, int biggerLimit) {
    // The preset value stays in place if the catch path is taken.
    String formattedString = "NaN";
    try {
      switch (kind) {
        case NORMAL:
          int magnitude = magnitude();
          // Scientific form is used only when a scientific format is supplied and the magnitude
          // lies outside [smallerLimit, biggerLimit]. With limits -3 and 9, 0.00001 (magnitude -4)
          // goes scientific and 0.001 (magnitude -2) does not.
          if (scientificFormat != null
              && (magnitude < smallerLimit || biggerLimit < magnitude)) {
            formattedString = scientificFormat.format(value);
          } else {
            formattedString = usualFormat.format(value);
          }
          break;
        case PINF:
          // The infinities use the infinity sign, with a leading minus for the negative one, as
          // toString does.
          formattedString = "\u221e";
          break;
        case MINF:
          formattedString = "-\u221e";
          break;
        case NAN:
          formattedString = "NaN";
          break;
        default:
          formattedString = "";
          break;
      }
    } catch (NaNException e) {
    }
    return formattedString;
  }

  @Override
  public String toString() {
    String stringValue;
    switch (kind) {
      case NORMAL:
        // BigDecimal.toString may use exponent notation, for example 1E+3 for unscaled 1 with
        // scale -3.
        stringValue = value.toString();
        break;
      case PINF:
        stringValue = "\u221e";
        break;
      case MINF:
        stringValue = "-\u221e";
        break;
      case NAN:
        stringValue = "NaN";
        break;
      default:
        stringValue = "";
        break;
    }
    return stringValue;
  }

}
