/*
 * Shared string constants, here one key whose value is position.
 */
package com.drasanex.myapplication.util;

public interface Const {
    String POSITION = "position";
}
