/*
 * Callback telling the listener whether the camera or gallery was chosen.
 */
package com.symerex.passobank.Feature.Camera.interfaces

interface PictureOptionListener{
    fun onUploadFromCameraSelected()
    fun onUploadFromGallerySelected()
}
