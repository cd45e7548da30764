package com.symerex.passobank.Feature.Core.interfaces;

import com.symerex.passobank.Network.Client.Models.Errors.ApiError;

/** Result of a service call made outside a lifecycle owner. */
public interface IServiceResult<T> {
    void onSuccess(T response);

    void onError(ApiError error);
}
