/*
 * Serializable token request and response types; the response holds only a URL.
 */
package com.symerex.passobank.Feature.Document.model

import java.io.Serializable

class DocumentModel {
    class GetTokenRequest:Serializable
    data class GetTokenResponse(var url:String):Serializable
}
