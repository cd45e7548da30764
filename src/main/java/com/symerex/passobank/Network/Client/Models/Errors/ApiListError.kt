package com.symerex.passobank.Network.Client.Models.Errors

/** One item of a 422 reply's list. */
class ApiListError(val message: String?)
