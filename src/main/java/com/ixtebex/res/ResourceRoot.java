/*
 * Declares an empty final class with no fields or methods.
 */
package com.ixtebex.res;

public final class ResourceRoot {

}
