/*
 * Converts values between application parameter objects, reached through a
 * DynamicMarshallerInterface, and an EntireX Marshal buffer, following a tree of FormatBufferEntry
 * descriptors. marshaltoRPC reads each named value from a handle and writes scalars, array counts
 * and array elements to the marshal in entry order. marshalfromRPC consumes the same sequence,
 * builds typed arrays and structure handles, and stores each result back through data.createValue.
 * Groups recurse in both directions, so the write order and the read order must stay exact mirrors
 * of each other. Per-instance flags from setCallParameters shape the read side, while the date and
 * time formatters are static and shared by every instance.
 */
package com.zallador.entirex.dynamicrpc;

import com.zallador.entirex.aci.BrokerException;
import com.zallador.entirex.aci.Dump;
import com.zallador.entirex.aci.Marshal;
import com.zallador.entirex.base.EntireXStringUtil;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;

/**
 * This class is the marshaller used by the DynamicRPC RPC classes.
 * It is used to transfer data between the DynamicRPC parameter classes and EntireX format buffers.
 */
public class DynamicMarshaller {
  /**
   * Every add and get call on this marshal is issued in the order the entries are walked. The read
   * methods mirror the write methods call for call, so changing the order on one side breaks
   * decoding on the other.
   */
  private final Marshal marshal;
  /**
   * Reads named members from handles, stores decoded results, and creates structure handles and
   * structure arrays for group entries.
   */
  private final DynamicMarshallerInterface data;

  /**
   * When true, numeric, integer, float and logical fields are read back as String. createArray
   * tests the same flag, so array element types and decoded values stay in step.
   */
  private boolean  mapToString            = true;
  /**
   * Both flags are passed to getDataNString when numerics are read as text. keepDecimalPoint also
   * controls writing: when it is false, a string with no '.' is taken to carry implied fraction
   * digits.
   */
  private boolean  removeZeros            = true;
  private boolean  keepDecimalPoint       = true;
  /**
   * When true, fixed-length A, K and U values are trimmed and justifiedAlpha is ignored. When
   * false, the untrimmed text is justified instead.
   */
  private boolean  trimAlphanumeric       = true;
  /**
   * Applied to numeric text read back as String, and only on that path.
   */
  private Justified justifiedNumeric        = Justified.None;
  private Justified justifiedAlpha          = Justified.None;
  /**
   * Turns an empty decoded string into null. It also makes a group whose members all decoded to
   * null come back as null rather than as an empty handle.
   */
  private boolean  nullValueSuppressionElements    = false;
  /**
   * When set, trailing null elements are cut off decoded arrays, and an array with no kept element
   * becomes null.
   */
  private boolean  nullValueSuppressionArrays      = false;
  /**
   * Only matters together with nullValueSuppressionArrays. Zero numbers then count like null when
   * finding the last element to keep.
   */
  private boolean  nullValueSuppressionArraysZeroNumbers
                                                   = false;

  /**
   * The pattern uses HH, the 24-hour clock. The GMT zone lets it format
   * an Instant and parse a trailing 'Z' literal.
   */
  @SuppressWarnings("nls")
  private final static DateTimeFormatter DATE_TIME_FORMATTER_UTC =
      DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).withZone(ZoneId.of("GMT"));

  /**
   * These defaults are used by the static initializer and whenever a pattern passed to
   * setDateTimeFormat is null or blank.
   */
  private final static String DEFAULT_DATE_FORMAT = "MMM d, yyyy";
  private final static String DEFAULT_TIME_FORMAT = "MMM d, yyyy h:mm:ss a";

  /**
   * Shared by all instances in the JVM, so setDateTimeFormat changes parsing and formatting for
   * every marshaller at once. Each pattern string is kept beside its formatter so the getters and
   * the SimpleDateFormat builders can return it.
   */
  private static String            dateFormatterPattern;
  private static String            timeFormatterPattern;
  private static DateTimeFormatter dateFormatter;
  private static DateTimeFormatter timeFormatter;

  static {
    // Fills the formatters before any instance exists. The null locale argument falls back to
    // English.
    setDateTimeFormat(DEFAULT_DATE_FORMAT, DEFAULT_TIME_FORMAT, null);
  }

  /**
   * Create a new DynamicMarshaller
   *
   * @param data   the DynamicMarshallerInterface to use
   * @param marshal the Marshal to use
   */
  @SuppressWarnings("hiding")
  public DynamicMarshaller(DynamicMarshallerInterface data, Marshal marshal) {
    this.data    = data;
    this.marshal = marshal;
  }

  /**
   * Set the date and time format used by the DynamicMarshaller
   *
   * @param dateFormat the date format to use
   * @param timeFormat the time format to use
   */
  @Deprecated
  public static void setDateTimeFormat(SimpleDateFormat dateFormat, SimpleDateFormat timeFormat) {

    // A null SimpleDateFormat falls back to the default pattern. A non-null one contributes only
    // its pattern, because the delegation below always passes English as the language.
    final String datePattern;
    if (dateFormat == null) {
      datePattern = DEFAULT_DATE_FORMAT;
    } else {
      datePattern = dateFormat.toPattern();
    }

    final String timePattern;
    if (timeFormat == null) {
      timePattern = DEFAULT_TIME_FORMAT;
    } else {
      timePattern = timeFormat.toPattern();
    }

    setDateTimeFormat(datePattern, timePattern, Locale.ENGLISH.getLanguage());
  }

  /**
   * Set the date and time format used by the DynamicMarshaller
   *
   * @param datePattern  the date format pattern to use
   * @param timePattern  the date and time format pattern to use
   * @param localeString language of the locale to use, English if blank
   */
  public static final void setDateTimeFormat(String datePattern, String timePattern, String localeString) {

    // The string is used as a language code alone, with no country part. Null or blank selects
    // English.
    final Locale locale;
    if (EntireXStringUtil.isNonBlankString(localeString)) {
      locale = new Locale(localeString);
    } else {
      locale = Locale.ENGLISH;
    }

    // A blank or null pattern resets to the default rather than keeping the previous one.
    // DateTimeFormatter.ofPattern throws IllegalArgumentException for a pattern it cannot parse.
    if (EntireXStringUtil.isNonBlankString(datePattern)) {
      dateFormatterPattern = datePattern;
    } else {
      dateFormatterPattern = DEFAULT_DATE_FORMAT;
    }
    dateFormatter = DateTimeFormatter.ofPattern(dateFormatterPattern, locale);

    if (EntireXStringUtil.isNonBlankString(timePattern)) {
      timeFormatterPattern = timePattern;
    } else {
      timeFormatterPattern = DEFAULT_TIME_FORMAT;
    }
    timeFormatter = DateTimeFormatter.ofPattern(timeFormatterPattern, locale);
  }

  /**
   * Returns the date Pattern
   *
   * @return the date Pattern
   */
  public static String getDatePattern() {
    return dateFormatterPattern;
  }

  /**
   * Returns the time Pattern
   *
   * @return the time Pattern
   */
  public static String getTimePattern() {
    return timeFormatterPattern;
  }

  /**
   * Returns a java.text.SimpleDateFormat built from the date pattern
   *
   * @return a java.text.SimpleDateFormat built from the date pattern
   */
  @Deprecated
  public static SimpleDateFormat getDateFormat() {
    // A new SimpleDateFormat is built on every call, so callers never share an instance. It uses
    // the JVM default locale.
    return new SimpleDateFormat(dateFormatterPattern);
  }

  /**
   * Returns a java.text.SimpleDateFormat built from the time pattern
   *
   * @return a java.text.SimpleDateFormat built from the time pattern
   */
  @Deprecated
  public static SimpleDateFormat getTimeFormat() {
    return new SimpleDateFormat(timeFormatterPattern);
  }

  /**
   * Marshals data from the parameter class to the extractBuffer
   *
   * @param fp     the FormatBufferEntry
   * @param handle a handle to the parameter class
   * @throws DynamicRPCException in case of errors
   */
  public void marshaltoRPC(FormatBufferEntry fp, Object handle) throws DynamicRPCException {
    // Stays null when the handle is null, so every field is then written as null and arrays are
    // written as empty or padded with nulls.
    Object value = null;
    // A redefine group receives the parent handle itself instead of a member value. If the entry
    // is a group, its elements are then each looked up by name on that same handle.
    if (fp.isRedefineGroup()) {
      marshaltoRPCSingle(fp, handle);
    } else if (fp.isHidden()) {
      // Hidden entries will never be marshalled
    } else {
      try {
        if (handle != null) {
          value = data.getValue(handle, fp.getName());
        }

        switch (fp.getNumberDimensions()) {
          case 0:
            marshaltoRPCSingle(fp, value);
            break;
          case 1: {
            Object[] array = null;
            if (value != null) {
              // Any value that is not an array is rejected with IllegalTypeException before the
              // cast.
              if (!value.getClass().isArray()) {
                throw new IllegalTypeException(value.getClass(), "array[]", value); //$NON-NLS-1$
              }
              array = (Object[]) value;
            }
            // An unbounded array writes its element count first, so the reader can size its array
            // with getArrayIndex before the elements arrive. For example, {"a","b"} writes 2, then
            // "a", then "b". A null array writes 0 and no elements.
            if (fp.isUnboundedArray()) {
              if (array == null) {
                marshal.addArrayIndex(0);
              } else {
                marshal.addArrayIndex(array.length);
                for (Object element : array) {
                  marshaltoRPCSingle(fp, element);
                }
              }
            } else {
              // A fixed array always writes exactly dim1 elements. Missing positions are padded
              // with null and extra input elements are ignored. For example, with dim1 = 3 and
              // input {x, y}, the output is x, y, null.
              int dim1 = fp.getDim1();
              if (array == null) {
                array = new Object[dim1];
              }
              for (int i = 0; i < dim1; i++) {
                if (i < array.length) {
                  marshaltoRPCSingle(fp, array[i]);
                } else {
                  marshaltoRPCSingle(fp, null);
                }
              }
            }
          }
            break;
          case 2: {
            Object[][] array2 = null;
            if (value != null) {
              if (!value.getClass().isArray() || !value.getClass().getComponentType().isArray()) {
                throw new IllegalTypeException(value.getClass(), "array[][]", value); //$NON-NLS-1$
              }
              array2 = (Object[][]) value;
            }
            // Writes the outer count, then for each row its own count followed by that row's
            // elements. Rows may therefore differ in length, and the read side calls getArrayIndex
            // once per row to match.
            if (fp.isUnboundedArray()) {
              if (array2 == null) {
                marshal.addArrayIndex(0);
              } else {
                marshal.addArrayIndex(array2.length);
                for (Object[] element : array2) {
                  marshal.addArrayIndex(element.length);
                  for (int j = 0; j < element.length; j++) {
                    marshaltoRPCSingle(fp, element[j]);
                  }
                }
              }
            } else {// not unbounded
              // Writes dim1 × dim2 cells in row-major order, using null for any cell outside the
              // input. For example, with dim1 = 2, dim2 = 2 and input {{x},{y,z}}, the output is
              // x, null, y, z.
              int dim1 = fp.getDim1();
              int dim2 = fp.getDim2();
              if (array2 == null) {
                array2 = new Object[dim1][dim2];
              }
              for (int i = 0; i < dim1; i++) {
                for (int j = 0; j < dim2; j++) {
                  if (i < array2.length && j < array2[i].length) {
                    marshaltoRPCSingle(fp, array2[i][j]);
                  } else {
                    marshaltoRPCSingle(fp, null);
                  }
                }
              }
            }
          }
            break;
          case 3: {
            Object[][][] array3 = null;
            if (value != null) {
              if (!value.getClass().isArray()
                      || !value.getClass().getComponentType().isArray()
                      || !value.getClass().getComponentType().getComponentType().isArray()) {
                throw new IllegalTypeException(value.getClass(), "array[][][]", value); //$NON-NLS-1$
              }
              array3 = (Object[][][]) value;
            }
            // Nests the count-then-elements layout one level deeper: an outer count, a count per
            // plane, a count per row, then that row's elements.
            if (fp.isUnboundedArray()) {
              if (array3 == null) {
                marshal.addArrayIndex(0);
              } else {
                marshal.addArrayIndex(array3.length);
                for (Object[][] element : array3) {
                  marshal.addArrayIndex(element.length);
                  for (int j = 0; j < element.length; j++) {
                    marshal.addArrayIndex(element[j].length);
                    for (int k = 0; k < element[j].length; k++) {
                      marshaltoRPCSingle(fp, element[j][k]);
                    }
                  }
                }
              }
            } else {// not unbounded
              // Writes dim1 × dim2 × dim3 cells with k varying fastest, padding every cell outside
              // the input with null.
              int dim1 = fp.getDim1();
              int dim2 = fp.getDim2();
              int dim3 = fp.getDim3();
              if (array3 == null) {
                array3 = new Object[dim1][dim2][dim3];
              }
              for (int i = 0; i < dim1; i++) {
                for (int j = 0; j < dim2; j++) {
                  for (int k = 0; k < dim3; k++) {
                    if (i < array3.length && j < array3[i].length && k < array3[i][j].length) {
                      marshaltoRPCSingle(fp, array3[i][j][k]);
                    } else {
                      marshaltoRPCSingle(fp, null);
                    }
                  }
                }
              }
            }
          }
            break;
          default:
            throw new DynamicRPCException(fp.getName() + " has illegal number of dimensions " + fp.getNumberDimensions()); //$NON-NLS-1$
        }
      } catch (BrokerException e) {
        throw new DynamicRPCException(e);
      }
    }
  }

  /**
   * For a group, each member is written through marshaltoRPC with the group's value as that
   * member's handle, so members are looked up by name inside the structure. A null value writes
   * every member as null. Non-group entries go straight to conversion.
   */
  private void marshaltoRPCSingle(FormatBufferEntry fp, Object value) throws DynamicRPCException {
    if (fp.isGroup()) {
      FormatBufferEntries groupElements = fp.getGroupElements();
      for (int i = 0; i < groupElements.size(); i++) {
        marshaltoRPC(groupElements.getEntry(i), value);
      }
    } else {
      marshaltoRPCSimple(fp, value);
    }
  }

  private void marshaltoRPCSimple(FormatBufferEntry fp, Object value) throws DynamicRPCException {
    // Starts as the value's toString and is replaced by the converted text in the branches that
    // convert. The catch blocks report whichever text was reached when the failure happened.
    String text = null;
    if (value != null) {
      text = value.toString();
    }

    try {
      switch (fp.getType()) {
        // ivalueToString turns a Date into UTC text and any other non-null object into its
        // toString before the fixed-length write.
        case FormatBufferEntry.T_A:
        case FormatBufferEntry.T_K:
          text = ivalueToString(value);
          marshal.addDataA(text, fp.getLength());
          break;
        // A positive length is passed as the field length. Zero or a negative length selects the
        // overload that takes no length.
        case FormatBufferEntry.T_AV:
        case FormatBufferEntry.T_KV: {
          text = ivalueToString(value);
          int len1 = fp.getLength();
          if (len1 > 0) {
            marshal.addDataAV(text, len1);
          } else {
            marshal.addDataAV(text);
          }
          break;
        }
        // Only byte[] or null is accepted; any other type raises IllegalTypeException.
        case FormatBufferEntry.T_B: {
          byte[] bytes = ivalueToBytes(value);
          marshal.addDataB(bytes, fp.getLength());
        }
          break;
        case FormatBufferEntry.T_BV: {
          byte[] bytes = ivalueToBytes(value);
          int len1 = fp.getLength();
          if (len1 > 0) {
            marshal.addDataBV(bytes, len1);
          } else {
            marshal.addDataBV(bytes);
          }
          break;
        }
        // Converts the value to BigDecimal, using lengthAfter for implied fraction digits. An
        // unsigned entry rejects negative values with NumberFormatException, which the catch below
        // reports as IllegalValueException, for example for "-5".
        case FormatBufferEntry.T_N:
        case FormatBufferEntry.T_P: {
          BigDecimal bd = ivalueToBigDecimal(value, fp.getLengthAfter());
          if (fp.isPositive() && (bd != null) && (bd.signum() < 0)) {
            throw new NumberFormatException("Negative value for Unsigned Numeric not allowed"); //$NON-NLS-1$
          }
          marshal.addDataN(bd, fp.getLengthBefore(), fp.getLengthAfter());
          break;
        }
        // Integer fields accept String, Long, Integer, Short or Byte and pass the value on as
        // text. Each integer type is given its own fixed width.
        case FormatBufferEntry.T_I1:
          text = ivalueToInteger(value);
          marshal.addDataI(text, 4);
          break;
        case FormatBufferEntry.T_I2:
          text = ivalueToInteger(value);
          marshal.addDataI(text, 6);
          break;
        case FormatBufferEntry.T_I4:
          text = ivalueToInteger(value);
          marshal.addDataI(text, 11);
          break;
        // Float fields accept String, Float or Double and pass the value on as text.
        case FormatBufferEntry.T_F4:
          text = ivalueToFloat(value);
          marshal.addDataF(text, 6);
          break;
        case FormatBufferEntry.T_F8:
          text = ivalueToFloat(value);
          marshal.addDataF(text, 15);
          break;
        // len1 is used only for null and Date values. A String is parsed with the shared
        // dateFormatter for D or timeFormatter for T, and a parse failure becomes
        // IllegalValueException through the catch below. Any other type, LocalDate included,
        // raises IllegalTypeException.
        case FormatBufferEntry.T_D:
        case FormatBufferEntry.T_T: {
          int len1;
          if (fp.getType() == FormatBufferEntry.T_D) {
            len1 = 8;
          } else {
            len1 = 15;
          }
          if (value == null) {
            marshal.addDataD((String) null, len1);
          } else if (value instanceof String) {
            text = (String) value;
            if (fp.getType() == FormatBufferEntry.T_D) {
              marshal.addDataD(LocalDate.parse(text, dateFormatter));
            } else {
              marshal.addDataD(LocalDateTime.parse(text, timeFormatter));
            }
          } else if (value instanceof Date) {
            marshal.addDataD((Date) value, len1);
          } else {
            throw new IllegalTypeException(value.getClass(), "Date"); //$NON-NLS-1$
          }
        }
          break;
        // Null means false. A string is true only when it equals "true" ignoring case, so "yes" or
        // "1" write false. The flag is written as a one-character alphanumeric value: X for true,
        // blank for false.
        case FormatBufferEntry.T_L: {
          boolean flag;
          if (value == null) {
            flag = false;
          } else if (value instanceof String) {
            flag = ((String) value).equalsIgnoreCase("true"); //$NON-NLS-1$
          } else if (value instanceof Boolean) {
            flag = ((Boolean) value).booleanValue();
          } else {
            throw new IllegalTypeException(value.getClass(), "Boolean"); //$NON-NLS-1$
          }
          marshal.addDataA(flag ? "X" : " ", 1); //$NON-NLS-1$ //$NON-NLS-2$
        }
          break;
        // The entry length is halved by integer division before it is passed, so 20 gives 10 and
        // 21 also gives 10.
        case FormatBufferEntry.T_U:
          text = ivalueToString(value);
          marshal.addDataU(text, fp.getLength() / 2);
          break;
        case FormatBufferEntry.T_UV: {
          text = ivalueToString(value);
          int len1 = fp.getLength();
          if (len1 > 0) {
            marshal.addDataUV(text, len1 / 2);
          } else {
            marshal.addDataUV(text);
          }
          break;
        }
        default:
          throw new DynamicRPCException(fp.getName() + " has illegal type " + Integer.toString(fp.getType())); //$NON-NLS-1$
      }
    } catch (NumberFormatException | DateTimeParseException | ArrayIndexOutOfBoundsException e) {
      throw new IllegalValueException(e.getMessage(), fp, text);
    } catch (BrokerException e) {
      throw new IllegalValueException(e.toString(), fp, text);
    }
  }

  /**
   * Marshals from the extractBuffer to the parameter class
   *
   * @param fp     the FormatBufferEntry
   * @param handle a handle to the parameter class
   * @return the object that was put into the data
   * @throws DynamicRPCException in case of errors
   */
  public Object marshalfromRPC(FormatBufferEntry fp, Object handle) throws DynamicRPCException {
    // Replacing a null handle with the entry means data.createValue in this method always receives
    // a non-null handle.
    if (handle == null) {
      handle = fp; // Use FormatBufferEntry as handle
    }

    Object result = null;
    try {
      // Only the first member flagged redefine-yes is read, and the loop stops there, so the other
      // alternatives consume nothing from the buffer. If no member is flagged, nothing is read and
      // the result stays null.
      if (fp.isRedefineGroup()) {
        FormatBufferEntries groupElements = fp.getGroupElements();
        for (int i = 0; i < groupElements.size(); i++) {
          FormatBufferEntry entry = groupElements.getEntry(i);
          if (entry.isRedefineYes()) {
            result = marshalfromRPC(entry, handle);
            break; // Out from for loop
          }
        }
      } else if (fp.isHidden()) {
        // Hidden entries not shown to application
      } else { // not hidden
        // One array index is always consumed first. The value is read and stored only when that
        // index equals 1. Any other count leaves result null and reads nothing more for this
        // entry.
        if (fp.isMpoAlternative()) {
          // Alternative entry is only present if the index is 1
          int len1 = marshal.getArrayIndex();
          if (len1 == 1) {
            result = marshalfromRPCSingle(fp);
            data.createValue(handle, fp.getName(), result);
          }
        } else if (fp.isSimple()) {
          result = marshalfromRPCSingle(fp);
          data.createValue(handle, fp.getName(), result);
        } else { // not MpoAlternative or simple
          switch (fp.getNumberDimensions()) {
            case 0:
              result = marshalfromRPCSingle(fp);
              data.createValue(handle, fp.getName(), result);
              break;
            // For an unbounded array, the length comes from the buffer, mirroring the count the
            // writer puts first. For a fixed array, it comes from dim1. createArray picks the
            // element class by the same rules marshalfromRPCSimple uses. For example, a T_N entry
            // with lengthBefore 5, lengthAfter 0 and mapToString off gives Long[] filled with Long
            // values. If the two rules diverged, storing an element would throw
            // ArrayStoreException.
            case 1: {
              int len1;
              if (fp.isUnboundedArray()) {
                len1 = marshal.getArrayIndex();
              } else {
                len1 = fp.getDim1();
              }
              Object[] array = createArray(len1, fp);
              for (int i = 0; i < len1; i++) {
                array[i] = marshalfromRPCSingle(fp);
              }

              result = nullValueSuppressionArray(array, fp);
              data.createValue(handle, fp.getName(), result);
            }
              break;
            // createArray(len1, 0, fp) leaves each row unallocated. Each row's count is then read
            // just before its elements, mirroring the per-row counts written by marshaltoRPC.
            case 2: {
              Object[][] array2;
              if (fp.isUnboundedArray()) {
                int len1 = marshal.getArrayIndex();
                array2 = createArray(len1, 0, fp);
                for (int i = 0; i < len1; i++) {
                  int len2 = marshal.getArrayIndex();
                  array2[i] = createArray(len2, fp);
                  for (int j = 0; j < len2; j++) {
                    array2[i][j] = marshalfromRPCSingle(fp);
                  }
                }
              } else {
                // For fixed dimensions the full dim1 × dim2 rectangle is allocated and filled in
                // row-major order.
                int len1 = fp.getDim1();
                int len2 = fp.getDim2();
                array2 = createArray(len1, len2, fp);
                for (int i = 0; i < len1; i++) {
                  for (int j = 0; j < len2; j++) {
                    array2[i][j] = marshalfromRPCSingle(fp);
                  }
                }
              }

              result = nullValueSuppressionArray(array2, fp);
              data.createValue(handle, fp.getName(), result);
            }
              break;
            case 3: {
              Object[][][] array3;
              // Counts are read level by level, and each nested array is allocated only once its
              // count is known.
              if (fp.isUnboundedArray()) {
                int len1 = marshal.getArrayIndex();
                array3 = createArray(len1, 0, 0, fp);
                for (int i = 0; i < len1; i++) {
                  int len2 = marshal.getArrayIndex();
                  array3[i] = createArray(len2, 0, fp);
                  for (int j = 0; j < len2; j++) {
                    int len3 = marshal.getArrayIndex();
                    array3[i][j] = createArray(len3, fp);
                    for (int k = 0; k < len3; k++) {
                      array3[i][j][k] = marshalfromRPCSingle(fp);
                    }
                  }
                }
              } else {
                int len1 = fp.getDim1();
                int len2 = fp.getDim2();
                int len3 = fp.getDim3();
                array3 = createArray(len1, len2, len3, fp);
                for (int i = 0; i < len1; i++) {
                  for (int j = 0; j < len2; j++) {
                    for (int k = 0; k < len3; k++) {
                      array3[i][j][k] = marshalfromRPCSingle(fp);
                    }
                  }
                }
              }

              // Suppression may shorten the outer array and its nested arrays, or return null,
              // before the result is stored.
              result = nullValueSuppressionArray(array3, fp);
              data.createValue(handle, fp.getName(), result);
            }
              break;
            default:
              throw new DynamicRPCException(
                  fp.getName() + " has illegal number of dimensions " + fp.getNumberDimensions()); //$NON-NLS-1$
          }
        }
      }
    } catch (BrokerException e) {
      throw new DynamicRPCException(e);
    }

    return result;
  } // marshalfromRPC

  /**
   * For a group, a fresh structure handle is requested and every member is decoded into it. If
   * createStructureHandle returns null, each member is stored using its own entry as the handle.
   * allNull stays true only when every member returned null. For example, two blank A members with
   * trimming and element suppression on both give null, so the group yields null when
   * nullValueSuppressionElements is set.
   */
  private Object marshalfromRPCSingle(FormatBufferEntry fp) throws DynamicRPCException {
    if (fp.isGroup()) {
      final Object newHandle = data.createStructureHandle();

      FormatBufferEntries groupElements = fp.getGroupElements();

      boolean allNull = true;

      for (int i = 0; i < groupElements.size(); i++) {

        Object result;
        if (newHandle == null) {
          result = marshalfromRPC(groupElements.getEntry(i), groupElements.getEntry(i));
        } else {
          result = marshalfromRPC(groupElements.getEntry(i), newHandle);
        }
        if (result != null) {
          allNull = false;
        }
      }

      return (allNull && nullValueSuppressionElements) ? null : newHandle;
    } else {
      return marshalfromRPCSimple(fp);
    }
  } // marshalfromRPCSingle

  @SuppressWarnings("null")
  private Object marshalfromRPCSimple(FormatBufferEntry fp) throws DynamicRPCException {
    Object result;
    try {
      final int mappingType = fp.getMappingType();
      switch (fp.getType()) {
        case FormatBufferEntry.T_A:
        case FormatBufferEntry.T_K: {
          // The fixed-length read happens before the mapping choice, so the buffer advances the
          // same amount whichever mapping applies.
          final String value = marshal.getDataA(fp.getLength());
          switch (mappingType) {
            // Big-number mappings return directly, skipping checkDefault and string null
            // suppression. A blank field gives null.
            case FormatBufferEntry.MAP_TO_BIG_DECIMAL:
              return createBigDecimal(value);
            case FormatBufferEntry.MAP_TO_BIG_INTEGER:
              return createBigInteger(value);
            // A blank field gives null; anything else must match the UTC pattern and is parsed to
            // a TemporalAccessor. A failed parse is reported as DynamicRPCException naming the
            // parameter.
            case FormatBufferEntry.MAP_TO_DATETIME_UTC:
              try {
                final String trimmed = value.trim();
                result = trimmed.isEmpty() ? null : DATE_TIME_FORMATTER_UTC.parse(trimmed);
              } catch (DateTimeParseException e) {
                throw new DynamicRPCException("Wrong Date parameter " + fp.getName() + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
              }
              break;
            // With trimming on, the text is trimmed, an empty result may become null, and a
            // configured default replaces null or blank. With trimming off, justify applies: "ab
            // " with Right justification becomes "   ab". The default still replaces blank text,
            // but null suppression does not apply.
            default:
              if (trimAlphanumeric) {
                result = checkDefault(fp, (nullValueSuppressionString(value.trim())));
              } else {
                result = checkDefault(fp, (justify(value, justifiedAlpha)));
              }
          }
        }
          break;
        // Variable-length text is never trimmed or justified. The UTC mapping has no branch here,
        // so it falls through to the string path.
        case FormatBufferEntry.T_AV:
        case FormatBufferEntry.T_KV:
          switch (mappingType) {
            case FormatBufferEntry.MAP_TO_BIG_DECIMAL:
              return createBigDecimal(marshal.getDataAV());
            case FormatBufferEntry.MAP_TO_BIG_INTEGER:
              return createBigInteger(marshal.getDataAV());
            default:
              return checkDefault(fp, (nullValueSuppressionString(marshal.getDataAV())));
          }
        case FormatBufferEntry.T_B:
          result = marshal.getDataB(fp.getLength());
          break;
        case FormatBufferEntry.T_BV:
          result = marshal.getDataBV();
          break;
        // Numeric data is returned as text when mapToString is on, when the mapping is
        // MAP_TO_STRING, when there are more than 19 integer digits, or when there are any
        // fraction digits. Otherwise it is returned as a Long. For example, lengthBefore 7 with
        // lengthAfter 0 gives a Long, while lengthAfter 2 gives a String. The same test appears in
        // each createArray overload.
        case FormatBufferEntry.T_N:
        case FormatBufferEntry.T_P:
          if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING || (fp.getLengthBefore() > 19) || (fp.getLengthAfter() > 0)) {
            result = justify(marshal.getDataNString(fp.getLengthBefore(), fp.getLengthAfter(), removeZeros, keepDecimalPoint), justifiedNumeric);
          } else {
            result = marshal.getDataN(fp.getLengthBefore(), fp.getLengthAfter()).longValue();
          }
          break;
        // I1 gives text, Byte with MAP_TO_BYTE, or otherwise an Integer widened from the byte.
        // createArray mirrors this three-way choice.
        case FormatBufferEntry.T_I1:
          if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
            result = Byte.toString(marshal.getDataI1());
          } else if (mappingType == FormatBufferEntry.MAP_TO_BYTE) {
            result = marshal.getDataI1();
          } else {
            result = Integer.valueOf((int) marshal.getDataI1());
          }
          break;
        // I2 follows the same pattern as I1, giving Short under MAP_TO_SHORT.
        case FormatBufferEntry.T_I2:
          if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
            result = Short.toString(marshal.getDataI2());
          } else if (mappingType == FormatBufferEntry.MAP_TO_SHORT) {
            result = Short.valueOf(marshal.getDataI2());
          } else {
            result = Integer.valueOf((int) marshal.getDataI2());
          }
          break;
        case FormatBufferEntry.T_I4:
          if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
            result = Integer.toString(marshal.getDataI4());
          } else {
            result = Integer.valueOf(marshal.getDataI4());
          }
          break;
        case FormatBufferEntry.T_F4:
          if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
            result = Float.toString(marshal.getDataF4());
          } else {
            result = Float.valueOf(marshal.getDataF4());
          }
          break;
        case FormatBufferEntry.T_F8:
          if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
            result = Double.toString(marshal.getDataF8());
          } else {
            result = Double.valueOf(marshal.getDataF8());
          }
          break;
        // Both branches produce a String, which matches the String arrays createArray builds for
        // T_T. The UTC mapping uses the GMT formatter; otherwise the shared timeFormatter is used.
        case FormatBufferEntry.T_T:
          if (mappingType == FormatBufferEntry.MAP_TO_DATETIME_UTC) {
            result = DATE_TIME_FORMATTER_UTC.format(marshal.getDataLocalDateTime());
          } else {
            result = timeFormatter.format(marshal.getDataLocalDateTime());
          }
          break;
        // Dates always become text formatted with the shared dateFormatter, and there is no
        // mapping choice.
        case FormatBufferEntry.T_D:
          result = dateFormatter.format(marshal.getDataLocalDate());
          break;
        case FormatBufferEntry.T_L:
          if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
            result = Boolean.toString(marshal.getDataL());
          } else {
            result = Boolean.valueOf(marshal.getDataL());
          }
          break;
        // Mirrors the A/K default path, except that no default value is substituted.
        case FormatBufferEntry.T_U:
          if (trimAlphanumeric) {
            result = nullValueSuppressionString(marshal.getDataU(fp.getLength()).trim());
          } else {
            result = justify(marshal.getDataU(fp.getLength()), justifiedAlpha);
          }
          break;
        case FormatBufferEntry.T_UV:
          result = nullValueSuppressionString(marshal.getDataUV());
          break;
        default:
          throw new DynamicRPCException(fp.getName() + " has illegal type " + Integer.toString(fp.getType())); //$NON-NLS-1$
      }
    } catch (BrokerException e) {
      throw new DynamicRPCException(e, "Parameter: " + fp.getName() + ", " + fp.getIDLType()); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return result;
  }

  /**
   * Trims the text first. Blank gives null, and non-numeric text throws NumberFormatException,
   * which is not caught in marshalfromRPCSimple.
   */
  private BigInteger createBigInteger(String value) {
    value = value.trim();
    return (value.isEmpty() ? null : new BigInteger(value));
  }

  private BigDecimal createBigDecimal(String value) {
    value = value.trim();
    return (value.isEmpty() ? null : new BigDecimal(value));
  }

  /**
   * A configured default replaces null or whitespace-only text and is logged at level 3. Only the
   * A/K and AV/KV string paths call this.
   */
  private String checkDefault(FormatBufferEntry fbe, String value) {
    String defaultValue = fbe.getDefaultValue();
    if ((defaultValue != null) && ((value == null) || value.trim().isEmpty())) {
      Dump.log("Using default value " + defaultValue + " for " + fbe.getName(), 3); //$NON-NLS-1$ //$NON-NLS-2$
      return defaultValue;
    }
    return value;
  }

  /**
   * Null is always true. An array is true only when every element qualifies, so an empty array is
   * true. N/P values are tested on their text, so both Long and String results work: "0.00" is
   * true, but "-0" is false because the '-' remains. Integer types must print exactly "0". A group
   * tests each member, and every other type is false, so strings and booleans never count as zero.
   */
  private boolean isNullOrNumberZero(Object o, FormatBufferEntry fe) {
    boolean result = false;

    if (o == null) {
      result = true;
    } else if (o.getClass().isArray()) {
      Object[] array = (Object[]) o;
      result = true;
      for (int i = 0; i < array.length; i++) {
        result = isNullOrNumberZero(array[i], fe);
        if (!result) {
          break;
        }
      }
    } else {
      switch (fe.getType()) {
        case FormatBufferEntry.T_N:
        case FormatBufferEntry.T_P:
          result = (o.toString().replace('.', ' ').replace('0', ' ').trim().length() == 0);
          break;
        case FormatBufferEntry.T_I1:
        case FormatBufferEntry.T_I2:
        case FormatBufferEntry.T_I4:
          result = o.toString().equals("0"); //$NON-NLS-1$
          break;
        case FormatBufferEntry.T_G:
          result = isNullOrNumberZero(o, fe.getGroupElements());
          break;
        default:
          result = false;
      }
    }
    return result;
  }

  /**
   * Every member, read by name from the structure handle, must be null or zero. The loop stops at
   * the first member that is not. A group with no members counts as true.
   */
  private boolean isNullOrNumberZero(Object o, FormatBufferEntries groupElements) {
    boolean result = true;

    for (int i = 0; i < groupElements.size(); i++) {
      FormatBufferEntry fp = groupElements.getEntry(i);
      Object           value;
      value = data.getValue(o, fp.getName());
      result = isNullOrNumberZero(value, fp);
      if (!result) {
        break;
      }
    }

    return result;
  }

  /**
   * The value must be non-null. An empty string becomes null only when element suppression is on.
   */
  private String nullValueSuppressionString(final String value) {
    return ((nullValueSuppressionElements && (value.length() == 0)) ? null : value);
  }

  /**
   * Nested arrays are suppressed first and written back in place, so a nested array that collapses
   * to null counts as null here. lastNonNull marks the last element kept. For example, ["a", null,
   * "b", null, null] becomes ["a", null, "b"]; inner nulls stay. With the zero flag, Integers [0,
   * 5, 0] become [0, 5].
   */
  private Object nullValueSuppressionArray(Object value, FormatBufferEntry fe) {
    if (nullValueSuppressionArrays) {
      int    arrayLength = Array.getLength(value);
      int    lastNonNull = -1;

      for (int i = 0; i < arrayLength; i++) {
        Object newValue = Array.get(value, i);
        if (newValue != null) {
          // Dimensions 2 and 3
          if (newValue.getClass().isArray()) {
            newValue = nullValueSuppressionArray(newValue, fe);
            Array.set(value, i, newValue);
          }
          if (newValue != null) {
            if (nullValueSuppressionArraysZeroNumbers) {
              if (!isNullOrNumberZero(newValue, fe)) {
                lastNonNull = i;
              }
            } else {
              lastNonNull = i;
            }
          }
        }
      }

      if (lastNonNull == -1) {
        return null;
      } else {
        if (lastNonNull < arrayLength - 1) {
          // Array manipulations by copying
          Object newArray = Array.newInstance(value.getClass().getComponentType(), lastNonNull + 1);

          for (int i = 0; i <= lastNonNull; i++) {
            Array.set(newArray, i, Array.get(value,i));
          }
          return newArray;
        }
        return value;
      }
    }
    return value;
  }

  /**
   * Keeps the field length while moving its surrounding whitespace to one side: the number of
   * characters removed by trim is added back as spaces. For example, " ab " with Left becomes "ab
   * ".
   */
  private String justify(String field, Justified justified) {
    if (justified == Justified.None) {
      return field;
    }

    StringBuilder sb = new StringBuilder();
    int fieldLength = field.length();
    field = field.trim();
    int trimmedLength = field.length();
    for (int i = 0; i < (fieldLength - trimmedLength); i++) {
      sb.append(' ');
    }

    switch (justified) {
      case Left:
        field = field + sb.toString();
        break;
      case Right:
        field = sb.toString() + field;
        break;
      default:
        break;
    }

    return field;
  }

  /**
   * Chooses the element class by the same type and mapping rules marshalfromRPCSimple uses, so
   * each decoded value can be stored. BigDecimal and BigInteger apply to every text type, but
   * TemporalAccessor only to A and K. Binary entries get byte[][] with one byte[] per element, and
   * groups are allocated by data.
   */
  private Object[] createArray(int len, FormatBufferEntry fp) throws DynamicRPCException {
    final int mappingType = fp.getMappingType();
    switch (fp.getType()) {
      case FormatBufferEntry.T_A:
      case FormatBufferEntry.T_AV:
      case FormatBufferEntry.T_K:
      case FormatBufferEntry.T_KV:
      case FormatBufferEntry.T_U:
      case FormatBufferEntry.T_UV:
        if (mappingType == FormatBufferEntry.MAP_TO_BIG_DECIMAL) {
          return new BigDecimal[len];
        }
        if (mappingType == FormatBufferEntry.MAP_TO_BIG_INTEGER) {
          return new BigInteger[len];
        }
        if (mappingType == FormatBufferEntry.MAP_TO_DATETIME_UTC && (fp.getType() == FormatBufferEntry.T_A || fp.getType() == FormatBufferEntry.T_K)) {
          return new TemporalAccessor[len];
        }
        return new String[len];
      case FormatBufferEntry.T_D:
      case FormatBufferEntry.T_T:
        return new String[len];
      case FormatBufferEntry.T_L:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return new String[len];
        } else {
          return new Boolean[len];
        }
      case FormatBufferEntry.T_N:
      case FormatBufferEntry.T_P:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING || (fp.getLengthBefore() > 19) || (fp.getLengthAfter() > 0)) {
          return new String[len];
        } else {
          return new Long[len];
        }
      case FormatBufferEntry.T_I1:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return new String[len];
        } else if (mappingType == FormatBufferEntry.MAP_TO_BYTE) {
          return new Byte[len];
        } else {
          return new Integer[len];
        }
      case FormatBufferEntry.T_I2:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return new String[len];
        } else if (mappingType == FormatBufferEntry.MAP_TO_SHORT) {
          return new Short[len];
        } else {
          return new Integer[len];
        }
      case FormatBufferEntry.T_I4:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return new String[len];
        } else {
          return new Integer[len];
        }
      case FormatBufferEntry.T_F4:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return new String[len];
        } else {
          return new Float[len];
        }
      case FormatBufferEntry.T_F8:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return new String[len];
        } else {
          return new Double[len];
        }
      case FormatBufferEntry.T_B:
      case FormatBufferEntry.T_BV:
        return new byte[len][];
      case FormatBufferEntry.T_G:
        return data.createStructureArray(len);
      default:
        throw new DynamicRPCException(fp.getName() + " has illegal type " + Integer.toString(fp.getType())); //$NON-NLS-1$
    }
  }

  /**
   * len2 of 0 leaves the rows null; the unbounded read fills each row after reading its count. A
   * fixed dim2 of 0 also takes this branch, and its rows stay null.
   */
  private Object[][] createArray(int len1, int len2, FormatBufferEntry fp) throws DynamicRPCException {
    final int mappingType = fp.getMappingType();
    switch (fp.getType()) {
      case FormatBufferEntry.T_A:
      case FormatBufferEntry.T_AV:
      case FormatBufferEntry.T_K:
      case FormatBufferEntry.T_KV:
      case FormatBufferEntry.T_U:
      case FormatBufferEntry.T_UV:
        if (mappingType == FormatBufferEntry.MAP_TO_BIG_DECIMAL) {
          return (len2 == 0 ? new BigDecimal[len1][] : new BigDecimal[len1][len2]);
        }
        if (mappingType == FormatBufferEntry.MAP_TO_BIG_INTEGER) {
          return (len2 == 0 ? new BigInteger[len1][] : new BigInteger[len1][len2]);
        }
        if (mappingType == FormatBufferEntry.MAP_TO_DATETIME_UTC && (fp.getType() == FormatBufferEntry.T_A || fp.getType() == FormatBufferEntry.T_K)) {
          return (len2 == 0 ? new TemporalAccessor[len1][] : new TemporalAccessor[len1][len2]);
        }
        return (len2 == 0 ? new String[len1][] : new String[len1][len2]);
      case FormatBufferEntry.T_D:
      case FormatBufferEntry.T_T:
        return (len2 == 0 ? new String[len1][] : new String[len1][len2]);
      case FormatBufferEntry.T_I1:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return (len2 == 0 ? new String[len1][] : new String[len1][len2]);
        } else if (mappingType == FormatBufferEntry.MAP_TO_BYTE) {
          return (len2 == 0 ? new Byte[len1][] : new Byte[len1][len2]);
        } else {
          return (len2 == 0 ? new Integer[len1][] : new Integer[len1][len2]);
        }
      case FormatBufferEntry.T_I2:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return (len2 == 0 ? new String[len1][] : new String[len1][len2]);
        } else if (mappingType == FormatBufferEntry.MAP_TO_SHORT) {
          return (len2 == 0 ? new Short[len1][] : new Short[len1][len2]);
        } else {
          return (len2 == 0 ? new Integer[len1][] : new Integer[len1][len2]);
        }
      case FormatBufferEntry.T_I4:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return (len2 == 0 ? new String[len1][] : new String[len1][len2]);
        } else {
          return (len2 == 0 ? new Integer[len1][] : new Integer[len1][len2]);
        }
      case FormatBufferEntry.T_F4:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return (len2 == 0 ? new String[len1][] : new String[len1][len2]);
        } else {
          return (len2 == 0 ? new Float[len1][] : new Float[len1][len2]);
        }
      case FormatBufferEntry.T_F8:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return (len2 == 0 ? new String[len1][] : new String[len1][len2]);
        } else {
          return (len2 == 0 ? new Double[len1][] : new Double[len1][len2]);
        }
      case FormatBufferEntry.T_L:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return (len2 == 0 ? new String[len1][] : new String[len1][len2]);
        } else {
          return (len2 == 0 ? new Boolean[len1][] : new Boolean[len1][len2]);
        }
      case FormatBufferEntry.T_N:
      case FormatBufferEntry.T_P:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING || (fp.getLengthBefore() > 19) || (fp.getLengthAfter() > 0)) {
          return (len2 == 0 ? new String[len1][] : new String[len1][len2]);
        } else {
          return (len2 == 0 ? new Long[len1][] : new Long[len1][len2]);
        }
      case FormatBufferEntry.T_B:
      case FormatBufferEntry.T_BV:
        return (len2 == 0 ? new byte[len1][][] : new byte[len1][len2][]);
      case FormatBufferEntry.T_G:
        return data.createStructureArray(len1, len2);
      default:
        throw new DynamicRPCException(fp.getName() + " has illegal type " + Integer.toString(fp.getType())); //$NON-NLS-1$
    }
  }

  /**
   * len3 of 0 leaves the innermost arrays unallocated. len1 and len2 are always used as given, so
   * the unbounded read later replaces each plane with its own array.
   */
  private Object[][][] createArray(int len1, int len2, int len3, FormatBufferEntry fp) throws DynamicRPCException {
    final int mappingType = fp.getMappingType();
    switch (fp.getType()) {
      case FormatBufferEntry.T_A:
      case FormatBufferEntry.T_AV:
      case FormatBufferEntry.T_KV:
      case FormatBufferEntry.T_K:
      case FormatBufferEntry.T_U:
      case FormatBufferEntry.T_UV:
        if (mappingType == FormatBufferEntry.MAP_TO_BIG_DECIMAL) {
          return (len3 == 0 ? new BigDecimal[len1][len2][] : new BigDecimal[len1][len2][len3]);
        }
        if (mappingType == FormatBufferEntry.MAP_TO_BIG_INTEGER) {
          return (len3 == 0 ? new BigInteger[len1][len2][] : new BigInteger[len1][len2][len3]);
        }
        if (mappingType == FormatBufferEntry.MAP_TO_DATETIME_UTC && (fp.getType() == FormatBufferEntry.T_A || fp.getType() == FormatBufferEntry.T_K)) {
          return (len3 == 0 ? new TemporalAccessor[len1][len2][] : new TemporalAccessor[len1][len2][len3]);
        }
        return (len3 == 0 ? new String[len1][len2][] : new String[len1][len2][len3]);
      case FormatBufferEntry.T_D:
      case FormatBufferEntry.T_T:
        return (len3 == 0 ? new String[len1][len2][] : new String[len1][len2][len3]);
      case FormatBufferEntry.T_I1:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return (len3 == 0 ? new String[len1][len2][] : new String[len1][len2][len3]);
        } else if (mappingType == FormatBufferEntry.MAP_TO_BYTE) {
          return (len3 == 0 ? new Byte[len1][len2][] : new Byte[len1][len2][len3]);
        } else {
          return (len3 == 0 ? new Integer[len1][len2][] : new Integer[len1][len2][len3]);
        }
      case FormatBufferEntry.T_I2:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return (len3 == 0 ? new String[len1][len2][] : new String[len1][len2][len3]);
        } else if (mappingType == FormatBufferEntry.MAP_TO_SHORT) {
          return (len3 == 0 ? new Short[len1][len2][] : new Short[len1][len2][len3]);
        } else {
          return (len3 == 0 ? new Integer[len1][len2][] : new Integer[len1][len2][len3]);
        }
      case FormatBufferEntry.T_I4:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return (len3 == 0 ? new String[len1][len2][] : new String[len1][len2][len3]);
        } else {
          return (len3 == 0 ? new Integer[len1][len2][] : new Integer[len1][len2][len3]);
        }
      case FormatBufferEntry.T_F4:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return (len3 == 0 ? new String[len1][len2][] : new String[len1][len2][len3]);
        } else {
          return (len3 == 0 ? new Float[len1][len2][] : new Float[len1][len2][len3]);
        }
      case FormatBufferEntry.T_F8:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return (len3 == 0 ? new String[len1][len2][] : new String[len1][len2][len3]);
        } else {
          return (len3 == 0 ? new Double[len1][len2][] : new Double[len1][len2][len3]);
        }
      case FormatBufferEntry.T_L:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING) {
          return (len3 == 0 ? new String[len1][len2][] : new String[len1][len2][len3]);
        } else {
          return (len3 == 0 ? new Boolean[len1][len2][] : new Boolean[len1][len2][len3]);
        }
      case FormatBufferEntry.T_N:
      case FormatBufferEntry.T_P:
        if (mapToString || mappingType == FormatBufferEntry.MAP_TO_STRING || (fp.getLengthBefore() > 19) || (fp.getLengthAfter() > 0)) {
          return (len3 == 0 ? new String[len1][len2][] : new String[len1][len2][len3]);
        } else {
          return (len3 == 0 ? new Long[len1][len2][] : new Long[len1][len2][len3]);
        }
      case FormatBufferEntry.T_B:
      case FormatBufferEntry.T_BV:
        return (len3 == 0 ? new byte[len1][len2][][] : new byte[len1][len2][len3][]);
      case FormatBufferEntry.T_G:
        return data.createStructureArray(len1, len2, len3);
      default:
        throw new DynamicRPCException(fp.getName() + " has illegal type " + Integer.toString(fp.getType())); //$NON-NLS-1$
    }
  }

  /**
   * Blank text gives null. Otherwise the original, untrimmed string is returned, so " 12 " stays "
   * 12 " while "  " becomes null.
   */
  private String getNonemptyString(String value) {
    final String trimmed = value.trim();
    if (trimmed.length() == 0) {
      return null;
    }
    return value;
  }

  /**
   * No range check happens here: a Long too large for an I1 field is still passed on as its text.
   * Blank strings become null.
   */
  private String ivalueToInteger(Object value) throws DynamicRPCException {
    if (value == null) {
      return null;
    }
    if (value instanceof String) {
      return getNonemptyString((String) value);
    }
    if (value instanceof Long) {
      return value.toString();
    }
    if (value instanceof Integer) {
      return value.toString();
    }
    if (value instanceof Short) {
      return value.toString();
    }
    if (value instanceof Byte) {
      return value.toString();
    }
    throw new IllegalTypeException(value.getClass(), "Integer/Short/Byte"); //$NON-NLS-1$
  }

  /**
   * A Date is turned into an Instant and formatted as UTC text; any other object uses its
   * toString.
   */
  private String ivalueToString(Object value) {
    if (value == null) {
      return null;
    }
    if (value instanceof String) {
      return ((String) value);
    }
    if (value instanceof Date) {
      return DATE_TIME_FORMATTER_UTC.format(((Date) value).toInstant());
    }
    return value.toString();

  }

  /**
   * Only Float, Double or String are accepted, so a BigDecimal or Integer raises
   * IllegalTypeException.
   */
  private String ivalueToFloat(Object value) throws DynamicRPCException {
    if (value == null) {
      return null;
    }
    if (value instanceof String) {
      return getNonemptyString((String) value);
    }
    if (value instanceof Float) {
      return value.toString();
    }
    if (value instanceof Double) {
      return value.toString();
    }
    throw new IllegalTypeException(value.getClass(), "Float/Double"); //$NON-NLS-1$
  }

  /**
   * When keepDecimalPoint is off and the text has no '.', the last lenafter digits are treated as
   * the fraction. Zeros are inserted after any sign until the text is longer than lenafter, then a
   * point is inserted. For example, with lenafter 2, "5" becomes "005" and then "0.05", and "1234"
   * becomes "12.34". BigDecimal passes through unchanged, Long is converted, and Integer is
   * rejected.
   */
  private BigDecimal ivalueToBigDecimal(Object value, int lenafter) throws DynamicRPCException, NumberFormatException {
    if (value == null) {
      return null;
    }
    if (value instanceof String) {
      String text = getNonemptyString((String) value);
      if (text == null) {
        return null;
      }
      if (keepDecimalPoint || (text.indexOf('.') != -1)) {
        return new BigDecimal(text);
      }
      // No decimal point given: the last lenafter digits are the fraction
      boolean hasSign = text.charAt(0) == '-' || text.charAt(0) == '+';
      int offset = (hasSign ? 1 : 0);
      final StringBuilder builder = new StringBuilder(text);
      while ((builder.length() - 1) < lenafter) {
        builder.insert(offset, '0');
      }
      builder.insert(builder.length() - lenafter, '.');
      text = builder.toString();
      return new BigDecimal(text);
    }
    if (value instanceof BigDecimal) {
      return (BigDecimal) value;
    }
    if (value instanceof Long) {
      return new BigDecimal(((Long) value).longValue());
    }
    throw new IllegalTypeException(value.getClass(), "Numeric"); //$NON-NLS-1$
  }

  /**
   * Only byte[] is accepted, and it is returned as given.
   */
  private byte[] ivalueToBytes(Object value) throws DynamicRPCException {
    if (value == null) {
      return null;
    }
    if (value instanceof byte[]) {
      return (byte[]) value;
    }
    throw new IllegalTypeException(value.getClass(), "byte[]"); //$NON-NLS-1$
  }

  /**
   * Set call parameters
   *
   * @param params the CallParameters
   */
  public void setCallParameters(CallParameters params) {
    // Copies all nine flags onto this instance. They apply to later marshalling calls on this
    // instance only, so set them before marshalling starts.
    justifiedAlpha               = params.getJustifiedAlpha();
    justifiedNumeric             = params.getJustifiedNumeric();
    keepDecimalPoint             = params.isKeepDecimalPoint();
    mapToString                  = params.isMapToString();
    nullValueSuppressionArrays   = params.isNullValueSuppressionArrays();
    nullValueSuppressionArraysZeroNumbers = params.isNullValueSuppressionArraysZeroNumbers();
    nullValueSuppressionElements = params.isNullValueSuppressionElements();
    removeZeros                  = params.isRemoveZeros();
    trimAlphanumeric             = params.isTrimAlpha();
  }
}
