/*
 * Groups the e-pin request and response bodies as nested classes. Categories and EpinProduct are
 * also recycler items, and they are Serializable so they can travel in a Bundle.
 */
package com.symerex.passobank.Feature.Payment.EPinPayment.model

import com.symerex.passobank.Feature.Core.Enums.ItemHolderType
import com.symerex.passobank.UI.components.ab_recycler.interfaces.ABTypeInterface
import java.io.Serializable

/** The request and response types of the e-pin (game pin) purchase calls. */
class EPinModel {
    class GetProductsRequest(val mainCategory: Int)
    class GetProductsResponse(val categories: List<Categories>?)
    /** One game with its products. */
    class Categories(val name: String?, val imageUrl: String?, val products: List<EpinProduct>?) : Serializable, ABTypeInterface {
        /**
         * Category rows use the EPIN holder type.
         */
        override fun getRecyclerType() = ItemHolderType.EPIN
    }
    class EpinProduct(val id: Int?, val code: String?, val name: String?, val stock: Int?, var imageUrl: String?) : Serializable, ABTypeInterface {
        /**
         * Product rows use the EPINDETAIL holder type.
         */
        override fun getRecyclerType() = ItemHolderType.EPINDETAIL
    }
    class CheckProductRequest(val gameCode: String)
    /**
     * Both values may be null in a parsed response.
     */
    class CheckProductResponse(val price: Double?, val maxQuantity: Int?)
    class BuyProductRequest(val gameCode: String?, val gameId: Int?, val quantity: Int?, val cardNo: String?) {
        /**
         * Not a constructor argument, so it stays null unless it is set on the built request.
         */
        var softOtpRequestId: String? = null
    }
    /** The pin codes bought. */
    class BuyProductResponse(val pins: List<String>?)
    class CustomerInfoResponse(val customerPhoneNumber: String?)
}
