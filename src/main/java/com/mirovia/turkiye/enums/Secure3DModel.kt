/*
 * Whether a payment goes through 3-D Secure; requests carry the constant's name.
 */
package com.mirovia.turkiye.enums

enum class Secure3DModel {
    Secure_3D_ONLY_TEST,
    Non_3D
}
