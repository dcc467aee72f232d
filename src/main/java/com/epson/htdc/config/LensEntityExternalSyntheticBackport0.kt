/*
 * Declares an empty class with no members, state or behaviour.
 */
package com.epson.htdc.config

class LensEntityExternalSyntheticBackport0
