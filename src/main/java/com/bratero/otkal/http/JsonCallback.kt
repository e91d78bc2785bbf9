/*
 * Serves as a base OkGo callback: it tags each request with the current language and converts the
 * response body into the subclass's declared type. T is read by reflection from the subclass's
 * generic superclass, so it must be a parameterized type such as ResultDataBean<Foo>. A Void
 * payload is parsed through SimpleResponse. A ResultDataBean envelope must report status "success"
 * before it is fully parsed, and any other outcome throws an ApiException. onError forwards
 * failures to the abstract onError(ApiException), except ApiExceptions whose code is 10003.
 */
package com.bratero.otkal.http

import android.util.Log
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.request.base.Request
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.utils.Convert
import java.lang.reflect.ParameterizedType
import okhttp3.Response

abstract class JsonCallback<T> : AbsCallback<T>() {

    override fun onStart(request: Request<T, out Request<*, *>>?) {
        super.onStart(request)

        request?.let {
            // Because the flag is true, this replaces any elang value already set instead of
            // adding a second one.
            it.params("elang", ConfigManager.getInstance().getLanguageStr(), true)
        }

    }


    override fun convertResponse(response: Response): T {

        // The direct superclass must be JsonCallback<X>; a deeper subclass hierarchy would fail
        // this cast. For JsonCallback<ResultDataBean<User>>, type is ResultDataBean<User>, rawType
        // is ResultDataBean and typeArgument is User.
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        if (type !is ParameterizedType) throw IllegalStateException("没有填写泛型参数")

        val rawType = type.rawType
        val typeArgument = type.actualTypeArguments[0]

        // The body is read once into a string and then closed, so each branch below parses the
        // same text.
        val responseData = response.body()!!.string()
        response.close()

        return when {
            // This check runs first, so ResultDataBean<Void> takes the SimpleResponse path rather
            // than the envelope path.
            typeArgument == Void::class.java -> {
                Convert.fromJson<SimpleResponse>(responseData, SimpleResponse::class.java).toResultData() as T
            }
            rawType == ResultDataBean::class.java -> {

                // A loose parse first reads only status and info. The full typed parse runs only
                // on success; for example, status "fail" with a null info throws 400 "请求异常".
                val envelope: ResultDataBean<*> = Convert.fromJson(responseData, ResultDataBean::class.java)

                when {
                    envelope.status == "success" -> Convert.fromJson<T>(responseData, type)

                    else -> throw ApiException(400, envelope.info ?: "请求异常")

                }
            }
            else -> {
                Log.e("JsonCallback", "基类错误无法解析!")
                throw ApiException("10003", "基类错误无法解析!")
            }
        }
    }


    abstract fun onError(e: ApiException)

    override fun onError(response: com.lzy.okgo.model.Response<T>) {
        // The stack trace is printed for every failure, including ones that are not forwarded.
        response.exception.printStackTrace()
        if (response.exception is ApiException) {

            val exception = response.exception as ApiException
            when (exception.code) {
                // 基类解析错误不回调给子类
                10003 -> {
                }

                else -> {
                    onError(exception)
                }
            }

        } else {
            Log.e("JsonCallback", response.exception.toString())
            // Non-API failures are wrapped with code 10003 but passed directly, so unlike the
            // filtered 10003 case they do reach the subclass.
            onError(ApiException(10003, "请求异常"))
        }
    }


}
