/*
 * The SDK's error kinds: the checks made before a request is sent, and how a request can fail.
 */
package com.mirovia.turkiye.enums

enum class MPError {
    CheckboxNotSelected,
    NotMPTextField,
    CardNoWrong,
    WrongExpiryDate,
    CvvInvalid,
    TokenIsEmpty,
    WrongEditTextType,
    WrongOtpFormat,
    /** The reply could not be read into its result type. */
    ResponseDecodeFailure,
    /** The 3-D Secure or loan page ended with a failure. */
    Validation3dError,
    /** The server answered with an error; ServiceError.exceptionResponse holds its code. */
    ServiceFailure,
    /** The server could not be reached. */
    ConnectionError,
    /** The configured base URL does not make a valid URL with the endpoint's path. */
    MalformedHost
}
