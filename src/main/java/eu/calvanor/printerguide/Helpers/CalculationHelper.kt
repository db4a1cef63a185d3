package eu.calvanor.printerguide.Helpers

class CalculationHelper {

    companion object {

        /**
         * Formats a speed value, dropping the decimals when it ends with ".0"
         */
        fun normalizeSpeedValue(value: Double): String {
            // Example: 15.0 gives "15" and 15.05 stays "15.05". String.format uses the default
            // locale.
            return if (value.toString().endsWith(".0")) String.format("%.0f", value) else value.toString()
        }

        /**
         * Normalizes a value to a range of 0-1
         */
        fun normalize(value: Float, min: Float, max: Float): Float {
            // Example: 15 in 10..20 gives 0.5. When min equals max, the division yields NaN or
            // Infinity.
            return (value - min) / (max - min)
        }

        /**
         * Maps a value from the range rangeMin-rangeMax onto the range min-max
         */
        fun normalizeForRange(value: Float, min: Float, max: Float, rangeMin: Float, rangeMax: Float): Float {
            val range = rangeMax - rangeMin
            // Example: 5 in 0..10 mapped onto 100..200 gives 150.
            val relativeDelta = (max - min) * (value - rangeMin) / range
            return min + relativeDelta
        }
    }
}
