/*
 * Adds nothing to BaseSerializer; MessageSerializer extends it rather than the base directly.
 */
package com.synevik.library.serializer;

public abstract class TypedSerializer<T> extends BaseSerializer<T> {

}
