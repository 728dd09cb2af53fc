/*
 * Backend reply shapes: ApiModel carries the user for login and password calls, and VipConfigModel
 * carries the list of VIP products.
 */
package com.ixrator.doctor.exam.loginAndVip.model

class ApiModel {
    var code = 0
    var msg: String? = null
    var obj: User? = null
}

class VipConfigModel {
    var code = 0
    var obj: List<VipGoodsModel> = emptyList()
}

class VipGoodsModel {
    var productName: String? = null
    var productPrice: String? = null
    var productOriginalPrice: String? = null
}

/**
 * Posted when the signed-in user changes.
 */
class UserEvent
