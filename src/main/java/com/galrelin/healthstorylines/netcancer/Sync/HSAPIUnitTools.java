/*
 * Converts health readings between units through a two-level lookup table, keyed first by source
 * unit string and then by target unit string, and filled once in a static block. Most pairs scale
 * by a fixed multiplier, temperatures use offset formulas in dedicated subclasses, and centimetres
 * to feet produce a feet-and-inches string. Results are optionally rounded to one decimal place.
 * Same-unit requests and pairs absent from the table return the input unconverted.
 */
package com.galrelin.healthstorylines.netcancer.Sync;

import com.galrelin.healthstorylines.netcancer.MainApplication;
import com.galrelin.healthstorylines.netcancer.R;

import java.util.HashMap;
import java.util.Map;

public class HSAPIUnitTools {

    private static final double DECIMAL_ROUND = 10;
    private static final double KGS_TO_LBS = 2.20462;
    private static final double IN_TO_CM = 2.54;
    private static final double CM_TO_IN = 0.393701;
    private static final double CM_TO_FT = 0.0328084;
    private static final double FT_TO_CM = 30.48;
    private static final double IN_TO_FT = 0.0833333;
    private static final double LBS_TO_KGS = 0.453592;
    private static final double MGDL_TO_MMOLL = 0.0555;
    private static final double MMOLL_TO_MGDL = 18.01801801801802;

    /**
     * Rounds to one decimal: 72.345 becomes 723.45, rounds to 723, and divides back to 72.3.
     */
    public static double round(double decimal) {
        return Math.round(decimal * DECIMAL_ROUND) / DECIMAL_ROUND;
    }

    /**
     * Each unit carries its lookup key (the string the conversion table is keyed by), a display
     * label, and a number returned by getViewRange.
     */
    public enum UNITS {
        KGS("kgs", "Kg", 10.0),
        LBS("lbs", "lbs", 20.0),
        CM("cm", "cm", 10.0),
        FT("ft", "ft", 1.0),
        IN("in", "in", 12.0),
        CELCIUS("celcius", "C", 10.0),
        FAHRENHEIT("fahrenheit", "F", 20.0),
        MMOLL("mmoll", "mmol/L", 5.0),
        MGDL("mgdl", "mg/dL", 30.0),
        BPM("bpm", "bpm", 80.0),
        MMHG("mmHg", "mmHg", 30.0),
        PERCENT("%", "%", 10.0);

        private String mUnitValue;
        private String mDisplayValue;
        private double mViewRange;

        private UNITS(String unitValue, String displayValue, double viewRange) {
            mUnitValue = unitValue;
            mDisplayValue = displayValue;
            mViewRange = viewRange;
        }

        public String getValue() {
            return mUnitValue;
        }

        public String getDisplayValue() {
            return mDisplayValue;
        }

        public double getViewRange() {
            return mViewRange;
        }

        /**
         * Only "%" is matched by key. Every other input must equal a constant's name as declared,
         * such as "KGS", and anything else yields null.
         */
        public static UNITS getUnit(String unitValue) {
            if (unitValue.equals(PERCENT.getValue())) {
                return PERCENT;
            }

            try {
                return valueOf(unitValue);
            }
            catch (IllegalArgumentException ex) {
                return null;
            }
        }
    }

    public static class HSUnitConversion {
        /**
         * Stays 0.0 under the no-arg constructor, so a subclass built that way must override
         * convert or every result is zero.
         */
        private double mMultiplier = 0.0;

        public HSUnitConversion() {
        }

        public HSUnitConversion(double multiplier) {
            mMultiplier = multiplier;
        }

        /**
         * Rounding variant. Subclasses override it too, so convertInString picks up their formula
         * through it.
         */
        @Deprecated
        public double convert(double valueToConvert) {
            return convert(valueToConvert, true);
        }

        public double convert(double valueToConvert, boolean shouldRound) {
            double converted = valueToConvert * mMultiplier;
            if (shouldRound) {
                converted = round(converted);
            }

            return converted;
        }

        /**
         * Always rounds, because it goes through the one-argument convert.
         */
        public String convertInString(double valueToConvert) {
            return String.valueOf(convert(valueToConvert));
        }
    }

    public static class HSCToFConversion extends HSUnitConversion {
        @Override
        public double convert(double valueToConvert) {
            return this.convert(valueToConvert, true);
        }

        @Override
        public double convert(double valueToConvert, boolean shouldRound) {
            // Celsius to Fahrenheit ignores the multiplier: 37 gives 37 × 1.8 + 32 = 98.6.
            double result = valueToConvert * 1.8 + 32;
            if (shouldRound) {
                result = round(result);
            }

            return result;
        }
    }

    public static class HSFToCConversion extends HSUnitConversion {
        @Override
        public double convert(double valueToConvert) {
            return this.convert(valueToConvert, true);
        }

        @Override
        public double convert(double valueToConvert, boolean shouldRound) {
            // Reverse of the Celsius formula: 98.6 gives (98.6 − 32) / 1.8 = 37.
            double result = (valueToConvert - 32) / 1.8;
            if (shouldRound) {
                result = round(result);
            }

            return result;
        }
    }

    /**
     * Keeps the multiplier conversion for numbers but formats strings as feet and inches. For
     * example, 175 cm × 0.0328084 = 5.74, which is rounded to 5.7 before formatHeightValue splits
     * it into 5 feet and 8 inches.
     */
    public static class AnyToFtConversion extends HSUnitConversion {
        public AnyToFtConversion(double multiplier) {
            super(multiplier);
        }

        @Override
        public String convertInString(double valueToConvert) {
            return formatHeightValue(convert(valueToConvert));
        }
    }

    /**
     * The outer key is the source unit's lookup key and the inner key is the target's. The map is
     * filled only by the static block below and read by both convert methods.
     */
    private static Map<String, Map<String, HSUnitConversion>> mConversionMap = new HashMap<>();

    static {
        // Setup the map
        // First convert kgs to other values
        Map<String, HSUnitConversion> innerMap = new HashMap<>();
        innerMap.put(UNITS.LBS.getValue(), new HSUnitConversion(KGS_TO_LBS));
        mConversionMap.put(UNITS.KGS.getValue(), innerMap);

        // Then we handle lbs to kgs
        innerMap = new HashMap<>();
        innerMap.put(UNITS.KGS.getValue(), new HSUnitConversion(LBS_TO_KGS));
        mConversionMap.put(UNITS.LBS.getValue(), innerMap);

        // Now we handle cms
        innerMap = new HashMap<>();
        innerMap.put(UNITS.FT.getValue(), new AnyToFtConversion(CM_TO_FT));
        innerMap.put(UNITS.IN.getValue(), new HSUnitConversion(CM_TO_IN));
        mConversionMap.put(UNITS.CM.getValue(), innerMap);

        // Now we handle feet
        innerMap = new HashMap<>();
        innerMap.put(UNITS.CM.getValue(), new HSUnitConversion(FT_TO_CM));
        mConversionMap.put(UNITS.FT.getValue(), innerMap);

        // Now we handle inches
        innerMap = new HashMap<>();
        innerMap.put(UNITS.CM.getValue(), new HSUnitConversion(IN_TO_CM));
        mConversionMap.put(UNITS.IN.getValue(), innerMap);
        // This second entry goes into the same inner map, so inches end up with both a centimetre
        // and a feet conversion.
        innerMap.put(UNITS.FT.getValue(), new HSUnitConversion(IN_TO_FT));
        mConversionMap.put(UNITS.IN.getValue(), innerMap);

        // Now we handle CELCIUS
        innerMap = new HashMap<>();
        innerMap.put(UNITS.FAHRENHEIT.getValue(), new HSCToFConversion());
        mConversionMap.put(UNITS.CELCIUS.getValue(), innerMap);

        // Now we handle Fahrenheit
        innerMap = new HashMap<>();
        innerMap.put(UNITS.CELCIUS.getValue(), new HSFToCConversion());
        mConversionMap.put(UNITS.FAHRENHEIT.getValue(), innerMap);

        // Now we handle mMoll
        innerMap = new HashMap<>();
        // Example: 5.5 mmol/L × 18.018 ≈ 99.099, rounded to 99.1 mg/dL.
        innerMap.put(UNITS.MGDL.getValue(), new HSUnitConversion(MMOLL_TO_MGDL));
        mConversionMap.put(UNITS.MMOLL.getValue(), innerMap);

        // Now we handle mg/dL
        innerMap = new HashMap<>();
        innerMap.put(UNITS.MMOLL.getValue(), new HSUnitConversion(MGDL_TO_MMOLL));
        mConversionMap.put(UNITS.MGDL.getValue(), innerMap);
    }

    public static double convertInDouble(String convertFromUnit, String convertToUnit, double valueToConvert, boolean shouldRound) {

        // Equal units return the input as is, even when shouldRound is true.
        if (convertFromUnit.equals(convertToUnit)) {
            // No conversion needed
            return valueToConvert;
        }

        Map<String, HSUnitConversion> innerMap = mConversionMap.get(convertFromUnit);
        if (innerMap != null) {
            HSUnitConversion conversion = innerMap.get(convertToUnit);
            if(null != conversion)
                return conversion.convert(valueToConvert, shouldRound);
        }

        // There is no table entry for this pair, so the value comes back unconverted and
        // unrounded.
        return valueToConvert;
    }

    @Deprecated
    public static double convertInDouble(String convertFromUnit, String convertToUnit, double valueToConvert) {
        return convertInDouble(convertFromUnit, convertToUnit, valueToConvert, true);
    }

    public static String convertInString(String convertFromUnit, String convertToUnit, double valueToConvert) {

        // Unlike convertInDouble, the same-unit case here is rounded, while an unknown pair at the
        // end returns the raw value as text.
        if (convertFromUnit.equals(convertToUnit)) {
            // No conversion needed
            return String.valueOf(round(valueToConvert));
        }

        Map<String, HSUnitConversion> innerMap = mConversionMap.get(convertFromUnit);
        if (innerMap != null) {
            HSUnitConversion conversion = innerMap.get(convertToUnit);
            if(null != conversion)
                return conversion.convertInString(valueToConvert);
        }

        return String.valueOf(valueToConvert);
    }

    public static String formatHeightValue(double heightInFeet) {
        // The fractional part becomes whole inches: 5.75 ft gives 5 feet and round(0.75 × 12) = 9
        // inches. A fraction of .96 or more rounds to 12 inches rather than carrying into the next
        // foot. The format string comes from the app resources and receives both parts as strings.
        int feet = (int) Math.floor(heightInFeet);
        int inches = (int) Math.round((heightInFeet - feet) * 12);
        return String.format(MainApplication.getInstance().getString(R.string.storylines_feet_inches_format), String.valueOf(feet), String.valueOf(inches));
    }
}
