/*
 * Empty model type that declares no fields or methods.
 */
package com.rallalin.clspsm.model;

public class City {
}
