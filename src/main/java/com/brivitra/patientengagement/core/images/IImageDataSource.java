/*
 * Interface with no members, so any class can implement it without adding code.
 */
package com.brivitra.patientengagement.core.images;

public interface IImageDataSource {
}
