/*
 * Tests that DeepLinkPattern is read from and written to JSON as a single URI string, compares by
 * value, and rejects a malformed URI.
 */
package com.salesforce.obnerex.facade.dsl.v3.facade.features

import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class DeepLinkPatternTest {
    private val mapper = ObjectMapper()

    private fun read(json: String) = mapper.readValue(json, DeepLinkPattern::class.java)

    @Test
    fun readsAndWritesPatternsAsTheirUri() {
        val pattern = read("\"https://example.com/s/*\"")
        assertEquals("\"https://example.com/s/*\"", mapper.writeValueAsString(pattern))
        // A bare scheme gains a trailing * when written back, while a pattern with no scheme is
        // kept as given.
        assertEquals("\"myapp://*\"", mapper.writeValueAsString(read("\"myapp://\"")))
        assertEquals("\"example.com/s\"", mapper.writeValueAsString(read("\"example.com/s\"")))
        assertEquals(DeepLinkPattern("https://example.com/s/*"), pattern)
        assertEquals(pattern.hashCode(), DeepLinkPattern("https://example.com/s/*").hashCode())
        assertNotEquals(DeepLinkPattern("https://example.com/s"), pattern)
    }

    @Test
    fun malformedPatternFails() {
        // The space makes the URI invalid, and Jackson reports the failure as a
        // JsonMappingException.
        assertThrows(JsonMappingException::class.java) { read("\"my app://x\"") }
    }
}
