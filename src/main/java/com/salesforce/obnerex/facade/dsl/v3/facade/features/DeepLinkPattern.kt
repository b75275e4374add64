/*
 * Wraps a deep-link pattern string in a parsed URI that Jackson reads from and writes back as a
 * plain string, while equality and hashing follow only that URI.
 */
package com.salesforce.obnerex.facade.dsl.v3.facade.features

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonFormat
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer
import java.net.URI
import java.net.URISyntaxException

@JsonFormat(shape = JsonFormat.Shape.STRING)
@JsonSerialize(using = ToStringSerializer::class)
class DeepLinkPattern @JsonCreator @Throws(URISyntaxException::class) constructor(str: String) {

    // A bare "scheme://" pattern is turned into a wildcard for that scheme.
    @JsonIgnore
    val uri: URI = str
        .split(":", limit = 2)
        .let {
            when (it.getOrNull(1)) {
                "//" -> URI(it[0], "//*", null)
                else -> URI(str)
            }
        }

    override fun toString() = uri.toString()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DeepLinkPattern

        if (uri != other.uri) return false

        return true
    }

    override fun hashCode(): Int {
        return uri.hashCode()
    }
}
