/*
 * Empty marker interface for model classes; it declares no methods.
 */
package com.fenlerix.blecontrol.base;

public interface BaseModel {
}
