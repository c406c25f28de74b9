/*
 * Builds the request and share URLs the app sends to its back ends, using static string helpers
 * that keep no state of their own. buildApiUrl and buildSecondaryApiUrl take a server base from
 * ServerConfig and append a path constant and a common query: app code, platform, partner, format,
 * token and, when one is stored, the ticket. The Get builders add URL-encoded caller parameters to
 * that, and the image, document and DICOM helpers pass fixed parameter names into buildGetUrl.
 * Card, health and share URLs start instead from bases kept in SharedPreferences, and the card and
 * health helpers fall back to BASE_URL when nothing is stored. The report and prescription share
 * builders put together a plain query, encrypt it through CryptoUtil and send the result as one
 * encoded parameter value.
 */
package com.landatro.tiantanmrb.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.landatro.tiantanmrb.MainApplication;
import com.landatro.tiantanmrb.common.AppConstants;
import com.landatro.tiantanmrb.common.ServerConfig;
import com.landatro.tiantanmrb.common.StoragePaths;
import com.landatro.tiantanmrb.mr.vo.DcmImg;
import com.landatro.tiantanmrb.mr.vo.DocIndex;
import com.landatro.tiantanmrb.util.CacheUtils;
import com.landatro.tiantanmrb.util.CryptoUtil;
import com.orhanobut.logger.Logger;
import com.zhuxing.frame.utils.SharedPreferencesUtils;

import java.net.URLEncoder;

/**
 * API地址类<br/>
 */

public class ApiUrls {

   /**
    * Each constant is a path that buildApiUrl appends unchanged after the server base. Many of
    * them carry a version between ## markers, and no method in this class removes those markers,
    * so the string passed in is the string that lands in the URL.
    */
   public static final String TOKEN_PATH = "/app/token";// 获取token
   public static final String SEND_IDENTIFY_CODE_PATH = "/app/sendIdentifyCode##1.3.0##";// 发送注册验证码
   public static final String REGISTER_PATH = "/app/user/register##1.3.2##";// 注册接口
   public static final String LOGIN_PATH = "/app/user/login##1.3.2##";// 登录
   public static final String PATIENT_INFOS_PATH = "/app/patient/getInfos##1.3.5##";// 搜索就诊人
   public static final String ATTENTIONS_PATH = "/app/user/getAttentions##1.0.0.1##";// 关注接口
   public static final String DELETE_PATIENT_PATH = "/app/patient/delete##1.2.0##";// 删除就诊人信息
   public static final String DICTS_PATH = "/app/dict/getDicts";// 字典数据获取
   public static final String BIND_CARD_LIST_PATH = "/app/patient/get_bind_card_list##1.0.0.1##";
   public static final String BATCH_DEL_BIND_CARD_PATH = "/app/patient/batch_del_bind_card##1.0.0.1##";
   public static final String DIAGNOSIS_LIST_PATH = "/app/clinic_visit/show_diagnosis_list##1.2.0##";// 诊疗摘要
   public static final String CLINIC_VISIT_LIST_V2_PATH = "/app/clinic_visit/list##1.2.2##";// 查看检验检查列表
   public static final String MODIFY_LOGIN_NAME_PATH = "/app/user/modify_login_name";// 修改用户登录名
   public static final String MODIFY_MOBILE_PATH = "/app/user/modify_mobile##1.2.9##";// 修改手机号码
   public static final String FEEDBACK_PATH = "/app/system/feedback";// 意见反馈
   public static final String TAGS_STICK_PATH = "/app/tags/stick";// 检验检查列表置顶
   public static final String UPDATE_INFO_PATH = "/app/dict/get_update_info##1.0.2##";// 获取当前数据更新时间
   public static final String DOCTOR_CLINIC_LIST_PATH = "/app/doctor/clinic_list##1.0.0.1##";// 医生联系地址
   public static final String HOSPITAL_LIST_PATH = "/app/dict/hospital_list";// 其他医院列表
   public static final String SYSTEM_URL_PATH = "/app/system/get_url##1.0.0.0##";// 服务地址获取
   public static final String CURRENT_VERSION_PATH = "/app/system/get_current_version##1.0.2##";// 当前版本状态
   public static final String MESSAGE_LIST_PATH = "/app/message/p_list##1.0.5##";// 站内消息
   public static final String SINGLE_DELETE_MESSAGE_PATH = "/app/message/single_delete";// 删除单条消息
   public static final String CLEAR_MESSAGES_PATH = "/app/message/clear";// 删除所有消息

   public static final String GET_IMAGE_PATH = "/app/get_image";// 获取图片
   public static final String CREATE_CLINIC_VISIT_PATH = "/app/clinic_visit/create##1.2.0##";// 增加一条就诊记录
   public static final String UPDATE_CLINIC_VISIT_PATH = "/app/clinic_visit/update##1.2.0##";// 修改就诊记录
   public static final String DOC_STREAM_PATH = "/app/doc/stream";// 获取文档图片
   public static final String DOC_STREAM_ARRAY_PATH = "/app/doc/stream_array##1.2.7##";// 获取一次就诊文档图片数组
   public static final String MODIFY_HEAD_ICON_PATH = "/app/user/modify_headicon";// 修改头像icon
   public static final String DIAGNOSIS_KEY_LIST_PATH = "/app/diagnosis/key_list";// 获取关键词列表
   public static final String DISEASE_LIST_PATH = "/app/disease/list";// 获取疾病列表
   public static final String FORGET_MOBILE_PATH = "/app/user/forget_mobile##1.2.9##";// 修改忘记的手机密码
   public static final String DELETE_CLINIC_VISIT_PATH = "/app/clinic_visit/delete";// 删除一条就诊记录
   public static final String DOCTOR_STATISTIC_PATH = "/app/doctor/statistic##1.2.0##";
   public static final String MODIFY_PASSWORD_PATH = "/app/user/modify_password";
   public static final String DCM_IMAGE_STREAM_PATH = "/app/dcm/image/stream";
   public static final String SERIAL_ID_GROUP_PATH = "/app/dcm/getSerialIdGroup##1.0.0##";
   public static final String SERIAL_ID_DCM_INFO_PATH = "/app/dcm/getSerialIdDcmInfo##1.0.0##";
   public static final String CLINIC_VISIT_LIST_PATH = "/app/clinic_visit/list##1.0.0.1##";//历史就诊列表
   public static final String REPORT_TYPE_PATH = "/app/doc/get_report_type##1.0.0.1##";// 获取报告类型列表
   public static final String SELECT_BY_REPORT_TYPE_PATH = "/app/doc/select_by_report_type##1.3.5##";// 获取当前诊疗中的所有报告单列表
   public static final String SELECT_BY_REPORT_CLASS_PATH = "/app/doc/select_by_report_class##1.3.5##";// 获取当前诊疗中的所有病历
   public static final String SELECT_BY_VISIT_PATH = "/app/doc/select_by_visit##1.3.5##";// 获取历史就诊中的所有报告单列表
   public static final String DOCTOR_VISIT_LIST_PATH = "/app/doctor/p_visit_list##1.2.2##";// 获取医生就诊列表
   public static final String UPDATE_VISIT_IMGS_PATH = "/app/clinic_visit/updateImgs##1.2.0##";// 修改云诊疗照片
   public static final String DELETE_VISIT_IMG_PATH = "/app/clinic_visit/deleteImg";// 删除云诊疗照片
   public static final String UPDATE_IMG_REPORT_TYPE_PATH = "/app/clinic_visit/updateImgReportType";// 更新云诊疗图片报告类型
   public static final String HOSPITAL_SERVICE_ALL_PATH = "/app/hospital_service/all##1.0.0.1##";// 获取所有医院服务列表
   public static final String WECHAT_PAY_PATH = "/consult/pay/wechatpay##1.0.0##";// 微信支付
   public static final String ALIPAY_PATH = "/consult/pay/alipay##1.0.0##";// 支付宝支付
   public static final String DUPLICATE_UPDATE_PAY_STATUS_PATH = "/duplicate/updatepaystatus##1.0.0##";// 支付后查询支付结果接口
   public static final String UPDATE_PAY_STATUS_PATH = "/consult/pay/updatepaystatus##1.0.0##";// 修改支付状态接口
   public static final String MELTING_CLOUD_TOKEN_PATH = "/consult/meltingcloud/gettoken##1.0.0##";// 获取融云TOKEN
   public static final String CONSULT_PAGE_BY_USER_PATH = "/consult/order/getconsultpagebyuserid##1.1.0##";// 根据userId查询会诊日志(分页)
   public static final String REMAIN_TIME_AND_NUMBERS_PATH = "/consult/order/queryremaintimeandnumbers##1.0.0##";// 查询医生疗程剩余时间及图文疗程剩余次数
   public static final String UPDATE_STATUS_BY_UPPER_LIMIT_PATH = "/consult/order/updatesatusbyupperlimit##1.0.0##";// 根据上限时间修改订单状态为已取消/已过期
   public static final String CANCEL_CONSULT_NO_PAYMENT_PATH = "/consult/order/cancelconsultatnopayment##1.0.0##";// 会诊状态为待支付时修改会诊状态为已取消
   public static final String ATTACH_LIST_BY_BILL_ID_PATH = "/consult/order/getattachlistbyconsultbillid##1.1.0##";// 根据会诊账单id集合查询附件(分页)
   public static final String SAVE_VOTE_PATH = "/consult/order/savevote##1.0.0##";// 保存病友点评信息
   public static final String VOTE_BY_CONSULT_ID_PATH = "/consult/order/getvotebyconsultid##1.0.0##";// 根据会诊单id查询病友点评
   public static final String IS_OPEN_EVALUATE_PATH = "/consult/order/isopenevaluate##1.0.0##";// 用户是否开放评价功能接口
   public static final String FIRST_REPLY_PATH = "/consult/order/firstreply##1.0.0##";// 会员首次回复时间
   public static final String DOCTOR_EXPORT_LIST_PATH = "/consult/doctor/getdoctorexportlist##1.1.0##";// 查询图文咨询专家(分页)接口
   public static final String IS_OPEN_ASK_DOCTOR_PATH = "/consult/doctor/isopenaskdoctoratvisitrecord##1.0.0##";// 根据就诊id获取就诊记录开放问医生按钮接口
   public static final String VISIT_RECORD_DETAIL_PATH = "/case/visitrecord/queryvisitrecorddetailwithdocindexs##1.0.0##";// 查询就诊记录详情
   public static final String APP_HISTORY_MSGS_PATH = "/consult/physician/selectapphistorymsgs##1.1.0##";// APP获取会员和智库专家会话(分页)列表接口
   public static final String CANCEL_CONSULT_PATH = "/consult/order/cancelconsult##1.1.1##";// 取消未回复会诊请求
   public static final String ADD_SHARE_RECORD_PATH = "/app/shareCtrl/add_share_record##1.0.5##";// 直接分享记录
   public static final String SHARE_RECORD_LIST_PATH = "/app/shareCtrl/get_share_record_list##1.0.0.1##";// 我的分享列表
   public static final String STOP_SHARE_PATH = "/app/shareCtrl/stop_share##1.0.4##";// 停止分享
   public static final String MEDICAL_SUMMARY_PATH = "/app/medicalCheckup/get_medical_summary##1.0.5##";// 体检建议(体检综述)
   public static final String MEDICAL_SUGGEST_PATH = "/app/medicalCheckup/get_medical_suggest##1.0.5##";// 体检结论
   public static final String MEDICAL_RESULT_PATH = "/app/medicalCheckup/get_medical_result##1.0.5##";// 体检结果
   public static final String MESSAGE_DOCS_PATH = "/app/message/get_docs##1.3.5##";// 站内消息对应的病历文档列表
   public static final String MEDICAL_REPORT_PATH = "/app/medicalCheckup/get_medical_report##1.0.5##";// 体检报告
   public static final String ADD_PATIENT_PATH = "/app/patient/add##1.2.0##";// 添加就诊人
   public static final String CHANGE_USER_PATH = "/app/user/change##1.2.0##";// 切换用户
   public static final String UPDATE_PATIENT_PATH = "/app/patient/update##1.2.0##";// 修改就诊人信息
   public static final String ADVERT_PATH = "/app/getAdvert##1.2.0##";// 获取广告图
   public static final String HEALTH_INFO_PATH = "/app/health/get_health_info##1.2.0##";
   public static final String UPDATE_HEALTH_INFO_PATH = "/app/health/update_health_info##1.2.0##";
   public static final String VISIT_HOSPITAL_PATH = "/app/patient/visit_hospital##1.2.0##";// 查就诊医院列表
   public static final String TICKET_PATH = "/app/user/ticket##1.3.2##";// ticket
   public static final String DRUG_MSG_PATH = "/app/drug_task/get_drug_msg##1.2.1##";// 取药信息
   public static final String LOGOUT_PATH = "/app/user/logout##1.2.8##";// 退出登录
   public static final String NOTICE_PATH = "/app/getNotice##1.2.8##";// 获取公告
   public static final String SET_READ_STATE_PATH = "/app/message/set_read_state";// 公告、站内消息设置已读
   public static final String SET_USER_TAG_PATH = "/app/setHuaUserTag##1.3.2##";// 透传标签设置
   public static final String DELETE_USER_TAG_PATH = "/app/deleteHuaUserTag##1.3.2##";// 透传标签删除
   public static final String CHECK_DEVICE_PATH = "/app/checkDevice##1.3.2##";// 维护推送设备、账号
   public static final String SERVICE_ITEMS_PATH = "/app/service/items##1.3.3##";// 咨询菜单项
   public static final String WAITING_VOTE_CLINICS_PATH = "/mocirevote/clinicvote/getwaitingvoteclinics##1.0.0##";// 查询除当前就诊日志之外的待点评图文或视频接口
   public static final String REPORT_HTML_PATH = "/app/doc/get_report_html##1.3.5##";// 报告单解析，文档详情
   public static final String DUPLICATE_ALIPAY_PATH = "/duplicate/alipay##1.0.0##";// 防重复支付

   /**
    * These are the same two characters that wrap the version inside the path constants above, for
    * example 1.3.0 in SEND_IDENTIFY_CODE_PATH.
    */
   public static final String VERSION_SEPARATOR = "##";// 接口版本分隔符

   /**
    * In this class, this base is used only by getCardListUrl and getHealthIndexUrl, as the
    * fallback when no matching server address is stored in SharedPreferences.
    */
   public static final String BASE_URL = "http://app.mocire.com/landatro-mocire-webapp";

   /**
    * 根据相对url地址生成合法url
    *
    * @param path
    * @return
    */
   public static String buildApiUrl(String path) {
      // The token is appended unconditionally. If CacheUtils returns null, StringBuffer writes the
      // text null, so the server receives token=null.
      String token = CacheUtils.getToken();
      // The ticket is read from SharedPreferences under the key ticket and defaults to an empty
      // string when nothing is stored.
      String ticket = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "ticket", "");
      StringBuffer sBuffer = new StringBuffer(ServerConfig.getServerUrl());
      // The path is followed by ? so that every later parameter, starting with app, can be joined
      // with &. For example, base S and path /app/token with token T give
      // S/app/token?app=<APP_CODE>&plat=AD&partner=jh100000&format=json&token=T.
      sBuffer.append(path + "?");
      sBuffer.append("app=").append(StoragePaths.APP_CODE).append("&plat=").append("AD")
         .append("&partner=").append("jh100000").append("&format=json").append("&token=").append(token);
      // The ticket is added only when it is non-empty, so a URL built without a stored ticket ends
      // at the token parameter.
      if (!TextUtils.isEmpty(ticket)) {
         sBuffer.append("&ticket=").append(ticket);
      }
      return sBuffer.toString();
   }

   /**
    * 根据相对url地址生成合法url
    *
    * @param path
    * @return
    */
   public static String buildSecondaryApiUrl(String path) {
      // Works the same way as buildApiUrl; the only difference is the base, which comes from
      // ServerConfig.getSecondaryServerUrl, so the two results differ only before the path.
      String token = CacheUtils.getToken();
      String ticket = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "ticket", "");
      StringBuffer sBuffer = new StringBuffer(ServerConfig.getSecondaryServerUrl());
      sBuffer.append(path + "?");
      sBuffer.append("app=").append(StoragePaths.APP_CODE).append("&plat=").append("AD")
         .append("&partner=").append("jh100000").append("&format=json").append("&token=").append(token);
      if (!TextUtils.isEmpty(ticket)) {
         sBuffer.append("&ticket=").append(ticket);
      }
      return sBuffer.toString();
   }

   /**
    * Get包装
    *
    * @param path
    * @param paramsName
    * @param paramsValueArray
    * @return
    */
   public static String buildGetUrl(String path, String[] paramsName, String[] paramsValueArray) {
      // Starts from the full common query, so caller parameters are always joined with &. When the
      // names are null or empty, the result is exactly buildApiUrl(path).
      StringBuffer sBuffer = new StringBuffer(buildApiUrl(path));
      if (paramsName != null && paramsName.length > 0) {
         try {
            // 参数转码（UTF-8）
            for (int i = 0; i < paramsName.length; i++) {
               // Names and values are paired by index. Names are appended as they are, while each
               // value is URL-encoded with the charset in AppConstants.UTF8 and a null value
               // becomes empty. For names {"a"} and values {"x y"}, the tail is &a=x+y.
               sBuffer.append("&" + paramsName[i] + "=").append(URLEncoder.encode(paramsValueArray[i] == null ? "" : paramsValueArray[i], AppConstants.UTF8));
            }
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
      Logger.d("=====get: " + sBuffer.toString());
      return sBuffer.toString();
   }

   /**
    * Get包装
    *
    * @param path
    * @param paramsName
    * @param paramsValueArray
    * @return
    */
   public static String buildSecondaryGetUrl(String path, String[] paramsName, String[] paramsValueArray) {
      // Secondary-base counterpart of buildGetUrl, used with the same name and value pairing.
      StringBuffer sBuffer = new StringBuffer(buildSecondaryApiUrl(path));
      if (paramsName != null && paramsName.length > 0) {
         try {
            // 参数转码（UTF-8）
            for (int i = 0; i < paramsName.length; i++) {
               // Values are passed straight to URLEncoder.encode. A null value makes it throw
               // after "&name=" has been appended, so the catch returns a URL that ends with that
               // name and = and has no later parameters.
               sBuffer.append("&" + paramsName[i] + "=").append(URLEncoder.encode(paramsValueArray[i], AppConstants.UTF8));
            }
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
      Logger.d("=====get: " + sBuffer.toString());
      return sBuffer.toString();
   }

   /**
    * 获取前台显示的图片的url
    *
    * @param imgPath
    * @return
    */
   public static String getImageUrl(String imgPath, boolean imgNeedUpdate) {
      // The image name is sent as the encoded imageName parameter on GET_IMAGE_PATH, over the
      // primary server base.
      String url = ApiUrls.buildGetUrl(GET_IMAGE_PATH, new String[] { "imageName" }, new String[] { imgPath });
      // Adding the current time changes the URL on every call, so anything cached under an earlier
      // URL is not reused when the image has changed.
      if (imgNeedUpdate) {
         url += ("&timeMillis=" + System.currentTimeMillis());
      }
      Logger.d("图像下载地址:" + url);
      return url;
   }

   /**
    * 获取资料图片url
    *
    * @param docIndex
    * @return
    */
   public static String getDocStreamUrlByIndex(DocIndex docIndex) {
      // The empty string is the result whenever no address can be made: a null index, or an index
      // with no local path and no row key.
      String path = "";
      if (docIndex == null) {
         return path;
      }
      // A local temporary path takes priority over the server, so an image still held on the
      // device is shown from there without a request.
      String localTempPath = docIndex.getLocalTempPath();
      if (!TextUtils.isEmpty(localTempPath)) {
         return localTempPath;
      }
      if (TextUtils.isEmpty(docIndex.getDocRowkey())) {
         return path;
      }
      // From here on, the address points at the stream-array endpoint with four parameters.
      // getResourceFlag must be non-null because intValue is called on it, and its number is sent
      // as text, so 2 becomes "2".
      Logger.d("isExistFlag : " + docIndex.getExistFlag() + "docRowkey: " + docIndex.getDocRowkey());
      // 加载服务器图片
      path = ApiUrls.buildGetUrl(DOC_STREAM_ARRAY_PATH,
         new String[] { "docrowkey", "hospitalNo", "resourceFlag", "fileType" }, new String[] { docIndex.getDocRowkey(),
            docIndex.getHospitalNo(), "" + docIndex.getResourceFlag().intValue(), docIndex.getFileType() });
      Logger.d("====path: " + path);
      return path;
   }

   /**
    * 获取文档图片地址
    *
    * @param hospitalNo
    * @param resourseFlag
    * @param docrowKey
    * @return
    */
   public static String getDocStreamUrl(String hospitalNo, String resourseFlag, String docrowKey) {
      String path = "";
      // All three arguments are required. If any one of them is empty, the result is "" rather
      // than a URL with a blank parameter.
      if (TextUtils.isEmpty(hospitalNo) || TextUtils.isEmpty(resourseFlag) || TextUtils.isEmpty(docrowKey)) {
         return path;
      }
      // 加载服务器图片
      path = ApiUrls.buildGetUrl(DOC_STREAM_PATH, new String[] { "docrowkey", "hospitalNo", "resourceFlag" },
         new String[] { docrowKey, hospitalNo, resourseFlag });
      Logger.d("==体检图片图片路径==path: " + path);
      return path;
   }

   /**
    * 根据影像信息获取url
    *
    * @param dcmImg
    * @param hospitalNo
    * @return
    */
   public static String getDcmImageUrlByImg(DcmImg dcmImg, String hospitalNo) {
      String path = "";
      // A null image or an empty row key yields "". hospitalNo is not checked, and a null one is
      // sent as an empty value because buildGetUrl maps null values to empty.
      if (dcmImg == null || TextUtils.isEmpty(dcmImg.getImgRowkey())) {
         return path;
      }
      // The image row key is sent under the name docrowkey, the same name the document stream
      // endpoints use.
      path = ApiUrls.buildGetUrl(DCM_IMAGE_STREAM_PATH, new String[] { "docrowkey", "hospitalNo" },
         new String[] { dcmImg.getImgRowkey(), hospitalNo });
      Logger.d("====path: " + path);
      return path;
   }

   /**
    * 获取dcm图片url
    *
    * @param imgRowKey
    * @param hospitalNo
    * @return
    */
   public static String getDcmImageUrl(String imgRowKey, String hospitalNo) {
      String path = "";
      // Produces the same URL as getDcmImageUrlByImg for the same key and hospital, but takes the
      // row key directly instead of from a DcmImg.
      if (TextUtils.isEmpty(imgRowKey)) {
         return path;
      }
      path = ApiUrls.buildGetUrl(DCM_IMAGE_STREAM_PATH, new String[] { "docrowkey", "hospitalNo" },
         new String[] { imgRowKey, hospitalNo });
      return path;
   }

   /**
    * 分享服务器基地址
    *
    * @return
    */
   public static String getShareBaseUrl() {
      // The share base is read from SharedPreferences under AppConstants.SHARE_SERVER_URL_KEY. If
      // nothing is stored, the result is just "?", a bare query with no host.
      String SHARE_SERVER_URL = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(),
         AppConstants.SHARE_SERVER_URL_KEY, "");
      StringBuffer sBuffer = new StringBuffer(SHARE_SERVER_URL);
      sBuffer.append("?");
      return sBuffer.toString();
   }

   /**
    * 分享地址包装
    *
    * @param paramsName
    * @param paramsValueArray
    * @return
    */
   public static String buildShareUrl(String[] paramsName, String[] paramsValueArray) {
      // The base already ends in ?, so the first name follows it directly. The loop adds no &
      // between parameters; the callers in this class pass exactly one, which gives <share
      // base>?parameter=<encoded value>.
      StringBuffer sBuffer = new StringBuffer(getShareBaseUrl());
      if (paramsName != null && paramsName.length > 0) {
         try {
            // 参数转码（UTF-8）
            for (int i = 0; i < paramsName.length; i++) {
               // Encoding keeps characters in the encrypted text, such as + / =, from being read
               // as query syntax when the value is decoded.
               sBuffer.append(paramsName[i] + "=").append(URLEncoder.encode(paramsValueArray[i], AppConstants.UTF8));
            }
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
      Logger.d("分享链接:" + sBuffer.toString());
      return sBuffer.toString();
   }

   /**
    * 获取绑定卡列表接口
    *
    * @param isBind 添加卡true,卡列表false
    * @return
    */
   public static String getCardListUrl(boolean isBind) {
      // A stored PHP server address replaces the built-in BASE_URL path. Either way the result
      // ends in &, so buildCardBindUrl can append its first parameter without a separator.
      String server = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), AppConstants.PHP_SERVER_URL_KEY, "");
      String url = "";
      if (TextUtils.isEmpty(server)) {
         // isBind picks the action: true gives card_list_add and false gives card_list. For
         // example, false gives BASE_URL + /patientapi/api.php?partner=jh100000&action=card_list&.
         url = BASE_URL + "/patientapi/api.php?partner=jh100000&action=" + (isBind ? "card_list_add" : "card_list") + "&";
      } else {
         StringBuffer stringBuffer = new StringBuffer(server);
         stringBuffer.append("?partner=jh100000");
         if (isBind) {
            stringBuffer.append("&action=card_list_add&");
         } else {
            stringBuffer.append("&action=card_list&");
         }
         url = stringBuffer.toString();
      }
      return url;
   }

   /**
    * 获取健康指标接口
    *
    * @return
    */
   public static String getHealthIndexUrl() {
      // Follows the same scheme as getCardListUrl, but with one fixed action, health_index, and
      // its own preference key, AppConstants.HEALTH_INDEX_URL_KEY.
      String server = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), AppConstants.HEALTH_INDEX_URL_KEY, "");
      String url = "";
      if (TextUtils.isEmpty(server)) {
         url = BASE_URL + "/patientapi/api.php?partner=jh100000&action=health_index&";
      } else {
         StringBuffer stringBuffer = new StringBuffer(server);
         stringBuffer.append("?partner=jh100000");
         stringBuffer.append("&action=health_index&");
         url = stringBuffer.toString();
      }
      return url;
   }

   /**
    * 绑定卡地址包装
    *
    * @param paramsName
    * @param paramsValueArray
    * @return
    */
   public static String buildCardBindUrl(boolean isBind, String[] paramsName, String[] paramsValueArray) {
      // isBind only chooses the action inside the base; the parameter handling below is the same
      // for both cases.
      String serverUrl = getCardListUrl(isBind);
      StringBuffer sBuffer = new StringBuffer(serverUrl);
      if (paramsName != null && paramsName.length > 0) {
         try {
            // 参数转码（UTF-8）
            for (int i = 0; i < paramsName.length; i++) {
               // Only parameters after the first get a leading &, because the base already ends in
               // &. Names {cardNo, type} with values {A1, 2} append cardNo=A1&type=2. Failures are
               // printed, and the partial URL is kept.
               sBuffer.append((i > 0 ? "&" : "") + paramsName[i] + "=").append(URLEncoder.encode(paramsValueArray[i], AppConstants.UTF8));
            }
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
      Logger.d("绑定医疗卡地址:" + sBuffer.toString());
      return sBuffer.toString();
   }

   /**
    * 健康记录地址
    *
    * @param paramsName
    * @param paramsValueArray
    * @return
    */
   public static String buildHealthRecordUrl(String[] paramsName, String[] paramsValueArray) {
      // Parameters are joined the same way as in buildCardBindUrl, since getHealthIndexUrl also
      // ends in &.
      String serverUrl = getHealthIndexUrl();
      StringBuffer sBuffer = new StringBuffer(serverUrl);
      if (paramsName != null && paramsName.length > 0) {
         try {
            // 参数转码（UTF-8）
            for (int i = 0; i < paramsName.length; i++) {
               sBuffer.append((i > 0 ? "&" : "") + paramsName[i] + "=").append(URLEncoder.encode(paramsValueArray[i], AppConstants.UTF8));
            }
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
      Logger.d("健康记录地址:" + sBuffer.toString());
      return sBuffer.toString();
   }

   public static String buildEncryptedReportUrl(Context context, String visitId, String patientId, String hospitalNo) {
      // The report page address comes from SharedPreferences. If nothing is stored, the method
      // returns "" without building any parameters.
      String url = (String) SharedPreferencesUtils.get(context, AppConstants.ENCRYPTED_URL_KEY, "");
      if (!TextUtils.isEmpty(url)) {
         try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("visitId=").append(visitId);
            stringBuilder.append("&patientId=").append(patientId);
            stringBuilder.append("&hospitalNo=").append(hospitalNo);
            // hpData and isApp are fixed values in every query built here.
            stringBuilder.append("&hpData=0").append("&isApp=1");
            String params = stringBuilder.toString();
            Logger.d("===============params: " + params);
            // The whole plain query is encrypted as one string with the key literal passed to
            // CryptoUtil, then URL-encoded and sent as the only value of parameter. The resulting
            // URL therefore carries none of the fields in plain text.
            String des_params = CryptoUtil.encrypt(params, "12345678");
            Logger.d("===================params.des: " + des_params);
            String realUrl = url + "?parameter=" + URLEncoder.encode(des_params, "UTF-8");
            Logger.d("=====================realUrl: " + realUrl);
            return realUrl;
         } catch(Exception e) {
            // A failure in encryption or encoding is printed and falls through to the empty-string
            // result.
            e.printStackTrace();
         }
      }
      return "";
   }

   public static String buildPrescriptionShareUrl(DocIndex docIndex) {
      // docIndex must be non-null. Its report URL becomes the base of the result, and an empty one
      // yields "".
      String url = docIndex.getReportUrl();
      if (!TextUtils.isEmpty(url)) {
         try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("visitId=").append(docIndex.getVisitId());
            stringBuilder.append("&patientId=").append(docIndex.getPatientId());
            stringBuilder.append("&hospitalNo=").append(docIndex.getHospitalNo());
            // Compared with buildEncryptedReportUrl, this query carries the app code and reportNo
            // and leaves out isApp; it is encrypted and appended in the same way.
            stringBuilder.append("&app=").append(StoragePaths.APP_CODE);
            stringBuilder.append("&hpData=0");
            stringBuilder.append("&reportNo=").append(docIndex.getReportNo());
            String params = stringBuilder.toString();
            Logger.d("=============单张处方分享加密前params: " + params);
            String des_params = CryptoUtil.encrypt(params, "12345678");
            Logger.d("===================单张处方分享des加密后params.des: " + des_params);
            String realUrl = url + "?parameter=" + URLEncoder.encode(des_params, "UTF-8");
            Logger.d("=====================单张处方realUrl: " + realUrl);
            return realUrl;
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
      return "";
   }

   /**
    * build图片辅助检查链接地址
    *
    * @param docIndex
    * @return
    */
   public static String buildImageReportShareUrl(DocIndex docIndex, String share_id) {
      // Starts empty so that any exception returns "", including the one raised when docIndex is
      // null.
      String realUrl = "";
      try {
         StringBuffer stringBuffer = new StringBuffer();
         // ip_server carries ServerConfig's IP server value into the encrypted query, alongside
         // the document fields taken from docIndex.
         stringBuffer.append("ip_server=").append(ServerConfig.getIpServer());
         stringBuffer.append("&app=").append(StoragePaths.APP_CODE);
         stringBuffer.append("&hospitalNo=").append(docIndex.getHospitalNo());
         stringBuffer.append("&app=").append(StoragePaths.APP_CODE);
         stringBuffer.append("&pageVersion=").append("1.0.0");
         // String.valueOf turns a null resource flag into the text null instead of throwing.
         stringBuffer.append("&resourceFlag=").append(String.valueOf(docIndex.getResourceFlag()));
         stringBuffer.append("&fileType=").append(docIndex.getFileType());
         stringBuffer.append("&docrowkey=").append(docIndex.getDocRowkey());
         stringBuffer.append("&partner=").append("jh100000");
         stringBuffer.append("&dataResource=").append(docIndex.getDataResource());
         stringBuffer.append("&reportType=").append(docIndex.getReportType());
         stringBuffer.append("&share_id=").append(share_id);
         stringBuffer.append("&pageVersion=1.0.0");
         String params = stringBuffer.toString();
         Logger.d("=============单张图片报告分享加密前params: " + params);
         String des_params = CryptoUtil.encrypt(params, "12345678");
         Logger.d("===================单张图片报告分享des加密后params.des: " + des_params);
         // Here the encrypted string goes through buildShareUrl, so the host is the stored share
         // server rather than a report URL, and buildShareUrl does the URL-encoding.
         realUrl = ApiUrls.buildShareUrl(new String[] { "parameter" }, new String[] { des_params });
         Logger.d("=====================单张图片报告分享realUrl: " + realUrl);
      } catch(Exception e) {
         e.printStackTrace();
         realUrl = "";
      }

      return realUrl;
   }

   /**
    * Builds the same kind of image-report share URL as buildImageReportShareUrl, but reads the
    * fields from a fastjson JSONObject and sends pageVersion 1.0.1.
    */
   public static String buildImageReportShareUrlFromJson(JSONObject jsonData, String share_id) {
      String realUrl = "";
      try {
         // fastjson returns null for missing keys, and StringBuffer appends null as the text null.
         // A null jsonData throws, and the catch returns "".
         String hospitalNo = jsonData.getString("hospitalNo");
         Integer resourceFlag = jsonData.getInteger("resourceFlag");
         String fileType = jsonData.getString("fileType");
         String docRowkey = jsonData.getString("docRowkey");
         Integer dataResource = jsonData.getInteger("dataResource");
         Integer reportType = jsonData.getInteger("reportType");
         StringBuffer stringBuffer = new StringBuffer();
         // The query begins with ip_server and is encrypted as a whole before buildShareUrl wraps
         // it as the single parameter value.
         stringBuffer.append("ip_server=").append(ServerConfig.getIpServer());
         stringBuffer.append("&hospitalNo=").append(hospitalNo);
         stringBuffer.append("&app=").append(StoragePaths.APP_CODE);
         stringBuffer.append("&pageVersion=").append("1.0.1");
         stringBuffer.append("&resourceFlag=").append(String.valueOf(resourceFlag));
         stringBuffer.append("&fileType=").append(fileType);
         stringBuffer.append("&docrowkey=").append(docRowkey);
         stringBuffer.append("&partner=").append("jh100000");
         stringBuffer.append("&dataResource=").append(dataResource);
         stringBuffer.append("&reportType=").append(reportType);
         stringBuffer.append("&share_id=").append(share_id);
         String params = stringBuffer.toString();
         Logger.d("=============单张图片报告分享加密前params: " + params);
         String des_params = CryptoUtil.encrypt(params, "12345678");
         Logger.d("===================单张图片报告分享des加密后params.des: " + des_params);
         realUrl = ApiUrls.buildShareUrl(new String[] { "parameter" }, new String[] { des_params });
         Logger.d("=====================单张图片报告分享realUrl: " + realUrl);
      } catch(Exception e) {
         e.printStackTrace();
         realUrl = "";
      }

      return realUrl;
   }

   /**
    * 带分享id的处方链接
    *
    * @param docIndex
    * @param share_id
    * @return
    */
   public static String buildPrescriptionShareUrlWithId(DocIndex docIndex, String share_id) {
      // Builds the same query as buildPrescriptionShareUrl, plus pageVersion and the caller's
      // share_id, inside the encrypted value. A null docIndex throws here, before the try block.
      String url = docIndex.getReportUrl();
      if (!TextUtils.isEmpty(url)) {
         try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("visitId=").append(docIndex.getVisitId());
            stringBuilder.append("&patientId=").append(docIndex.getPatientId());
            stringBuilder.append("&hospitalNo=").append(docIndex.getHospitalNo());
            stringBuilder.append("&app=").append(StoragePaths.APP_CODE);
            stringBuilder.append("&pageVersion=").append("1.0.1");
            stringBuilder.append("&hpData=0");
            stringBuilder.append("&reportNo=").append(docIndex.getReportNo());
            stringBuilder.append("&share_id=").append(share_id);
            stringBuilder.append("&pageVersion=1.0.1");
            String params = stringBuilder.toString();
            Logger.d("=============单张处方分享加密前params: " + params);
            String des_params = CryptoUtil.encrypt(params, "12345678");
            Logger.d("===================单张处方分享des加密后params.des: " + des_params);
            String realUrl = url + "?parameter=" + URLEncoder.encode(des_params, "UTF-8");
            Logger.d("=====================单张处方realUrl: " + realUrl);
            return realUrl;
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
      return "";
   }

   public static String buildShareUrlFromJson(JSONObject jsonData, String share_id) {
      // physicalType and testItemGroupName default to empty, so a missing key adds an empty value
      // instead of the text null.
      String physicalType = "";
      if (jsonData.getString("physicalType") != null) {
         physicalType = jsonData.getString("physicalType");
      }
      String testItemGroupName = "";
      if (jsonData.getString("testItemGroupName") != null) {
         testItemGroupName = jsonData.getString("testItemGroupName");
      }
      // A non-empty reportUrl selects the encrypted report branch. Otherwise, shareDoc equal to
      // "1" selects the document branch. With neither, the result is "".
      String url = jsonData.getString("reportUrl");
      if (!TextUtils.isEmpty(url)) {
         try {
            // Report shares also put physicalType and testItemGroupName into the encrypted query,
            // in addition to the fields buildPrescriptionShareUrlWithId sends.
            String visitId = jsonData.getString("visitId");
            String patientId = jsonData.getString("patientId");
            String hospitalNo = jsonData.getString("hospitalNo");
            String reportNo = jsonData.getString("reportNo");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("visitId=").append(visitId);
            stringBuilder.append("&patientId=").append(patientId);
            stringBuilder.append("&hospitalNo=").append(hospitalNo);
            stringBuilder.append("&app=").append(StoragePaths.APP_CODE);
            stringBuilder.append("&pageVersion=").append("1.0.1");
            stringBuilder.append("&hpData=0");
            stringBuilder.append("&reportNo=").append(reportNo);
            stringBuilder.append("&share_id=").append(share_id);
            stringBuilder.append("&physicalType=").append(physicalType);
            stringBuilder.append("&testItemGroupName=").append(testItemGroupName);
            String params = stringBuilder.toString();
            Logger.d("=============单张处方分享加密前params: " + params);
            String des_params = CryptoUtil.encrypt(params, "12345678");
            Logger.d("===================单张处方分享des加密后params.des: " + des_params);
            String realUrl = url + "?parameter=" + URLEncoder.encode(des_params, "UTF-8");
            Logger.d("=====================单张处方realUrl: " + realUrl);
            return realUrl;
         } catch(Exception e) {
            e.printStackTrace();
         }
      } else if (jsonData.getString("shareDoc") != null && jsonData.getString("shareDoc").equals("1")) {
         //资料分享
         try {
            // Document shares take their base from shareDocUrl and append docId, hospitalNo,
            // doctorUserId and the app code as a plain query, for example
            // <shareDocUrl>?docId=7&hospitalNo=H1&doctorUserId=U2&app=<APP_CODE>.
            String docId = jsonData.getString("docId");
            String hospitalNo = jsonData.getString("hospitalNo");
            String doctorUserId = jsonData.getString("doctorUserId");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("docId=").append(docId);
            stringBuilder.append("&hospitalNo=").append(hospitalNo);
            stringBuilder.append("&doctorUserId=").append(doctorUserId);
            stringBuilder.append("&app=").append(StoragePaths.APP_CODE);
            String params = stringBuilder.toString();
            CryptoUtil.encrypt(params, "12345678");
            String realUrl = jsonData.getString("shareDocUrl") + "?" + params;
            return realUrl;
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
      return "";
   }

   /**
    * 检查该设备登录状态
    */
   public static void requestDeviceCheck() {
      //登录状态检查
      String ticket = (String) SharedPreferencesUtils.get(MainApplication.getAppContext(), "ticket",
         "");
      // The check runs only when a ticket is stored, so a device with no ticket sends no request.
      if (!TextUtils.isEmpty(ticket)) {
         // Empty arrays mean the request carries only the common query from buildApiUrl, which
         // includes the stored ticket.
         String url = ApiUrls.buildGetUrl(CHECK_DEVICE_PATH, new String[0], new String[0]);
         // The anonymous JsonTokenResponseHandler overrides nothing, so the response is handled
         // entirely by that class's own code.
         HttpHelper.getWithLog(url, new JsonTokenResponseHandler(AppConstants.UTF8) {
         });
      }
   }
}
