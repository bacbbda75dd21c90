package app.api;

import android.os.Handler;
import android.os.Looper;

import app.model.HomeProduct;

import art.luxury.mainHome.AppController;

import luxury.art.heart.camera.selfie.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Calls to the shop server (base URL: the string shop_base_url); callbacks run on the main thread.
 */
public class ShopApi {

    public interface Service {
        @GET("home/products")
        Call<HomeProduct> getHomeProduct();
    }

    public static Service service;

    public static Service getService() {
        if (service == null) {
            Handler main = new Handler(Looper.getMainLooper());
            service = new Retrofit.Builder()
                    .baseUrl(AppController.getInstance().getString(R.string.shop_base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(main::post)
                    .build()
                    .create(Service.class);
        }
        return service;
    }

    public static void getHomeProduct(Callback<HomeProduct> callback) {
        getService().getHomeProduct().enqueue(callback);
    }
}
