package org.lorvorio.srms.netcabinet.service;

import io.reactivex.Observable;

import java.util.List;

import org.lorvorio.srms.netcabinet.model.Chemical;
import org.lorvorio.srms.netcabinet.model.ChemicalBaseInfo;
import org.lorvorio.srms.netcabinet.model.ChemicalRecord;
import org.lorvorio.srms.netcabinet.model.EvnStatus;
import org.lorvorio.srms.netcabinet.model.OpenRecord;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit endpoints; every call returns the ApiResponse envelope, and untyped ones carry no data
 * type.
 */
public interface ApiService {

    /**
     * 根据药品条码，获取药品基本信息
     * @param code barcode
     * @return {@link Observable}
     */
    @GET("info/{code}")
    Observable<ApiResponse<ChemicalBaseInfo>> getChemicalByCode(@Path("code") String code);

    /**
     * 保存库存异动单
     * @param deviceId 存储柜设备编码
     * @param chemicalRecordList 异动记录
     * @return {@link Observable}
     */
    @PUT("log/add/{device_code}")
    Observable<ApiResponse> saveChemicals(@Path("device_code") String deviceId,
                                          @Body List<ChemicalRecord> chemicalRecordList);

    /**
     * 药品搜索
     * @param term 关键字
     * @return {@link Observable}
     */
    @GET("chem/search")
    Observable<ApiResponse<List<Chemical>>> search(@Query("term") String term);


    /**
     * 保存柜门开启记录
     * @param deviceId 设备 Id
     * @param openRecordList 开柜记录 List
     * @return {@link Observable}
     */
    @PUT("openlog/add/{device_code}")
    Observable<ApiResponse> saveOpenRecord(@Path("device_code") String deviceId,
                                           @Body List<OpenRecord> openRecordList);

    /**
     * 保存设备环境参数
     * @param deviceId 设备 ID
     * @param evnStatus 环境参数
     * @return {@link Observable}
     */
    @POST("device/env/{device_code}")
    Observable<ApiResponse> saveEvn(@Path("device_code") String deviceId,
                                    @Body EvnStatus evnStatus);

    /**
     * 设备心跳
     * @param deviceId 设备 Id
     * @return {@link Observable}
     */
    @GET("device/heartbeat/{device_code}")
    Observable<ApiResponse> heartbeat(@Path("device_code") String deviceId);
}
