package com.zallador.entirex.dynamicrpc;

/**
 * Indicates justification of numeric data.
 */

public enum Justified {
        /**
         * Not justified.
         */
        None,
        /**
         * Left-justified.
         */
        Left,
        /**
         * Right-justified.
         */
        Right;
}
