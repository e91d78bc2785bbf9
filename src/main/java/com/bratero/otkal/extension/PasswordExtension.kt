/*
 * Checks a password and its confirmation in a fixed order, toasts the first rule that fails and
 * returns false, and returns true only when every rule passes.
 */
package com.bratero.otkal.extension

fun passwordLegal(pwd: String, rePwd: String): Boolean {
    when {
        pwd.isEmpty() -> {
            "密码不能为空，请输入".toast()
            return false
        }
        rePwd.isEmpty() -> {
            "再次输入密码不能为空，请输入".toast()
            return false
        }
        pwd != rePwd -> {
            "两次密码输入不一致，请重新输入".toast()
            return false
        }
        // Only pwd is length-checked, since by this point it equals rePwd.
        pwd.length < 6 || pwd.length > 16 || pwd.contains(" ") -> {
            "密码由6-16位数字、字母或者符号组成，不能包含空格".toast()
            return false
        }
    }
    return true
}
