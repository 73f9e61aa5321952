/*
 * Calls SOAP web services through ksoap2. Each call builds a request for a method name in a fixed
 * namespace with string parameters, sends it in a SOAP 1.2 envelope marked `dotNet` to the URL
 * from `CommonTool.getApiServiceUrl()`, and returns the response primitive as a string. The
 * two-argument overload wraps the three-argument one and retries on null. `convertXMLToList` turns
 * XML made of `datarow` elements into a list of column-name-to-text maps.
 */
package com.lk.systemlibrary.uitl;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WebService {

	/** WebService命名空间 */
	static String namespace = "http://api.example/";
	/** 服务器地址 */
	static String url = CommonTool.getApiServiceUrl();
	/** 连接超时设置 */
	static int connectTimeOut = 45000;
	/** 错误重复调用次数 */
	static int errorTimes = 5;

	/**
	 * 执行Webservice并返回字符串数据
	 */
	public static String executeWebService(String method, Map<String, String> p) {
		String result = null;
		int _errorTimes = 0;
		// Example: with `errorTimes` at 5, a server that never answers costs five calls with a 100
		// ms pause after each one, and the result is null.
		while (result == null && _errorTimes < errorTimes) {
			// The static `url` is read once, when the class is initialised.
			result = executeWebService(url, method, p);
			if (result == null) {
				// 如果result返回的是null 代表请求服务器发生了异常
				_errorTimes = _errorTimes + 1;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// A non-null result is returned at once, so a success on the first attempt makes exactly
		// one call.
		return result;
	}

	/**
	 * 执行Webservice并返回字符串数据
	 */
	public static String executeWebService(String url, String methodName,
			Map<String, String> p) {
		// 创建HttpTransportSE对象,传递WebService服务器地址
		HttpTransportSE httpTransport = null;
		// 创建SoapObject对象
		SoapObject soapObject = new SoapObject(namespace, methodName);

		// 为动态调用的方法传入的参数.
		if (p != null && !p.isEmpty()) {
			Iterator<Map.Entry<String, String>> it = p.entrySet().iterator();
			Map.Entry<String, String> entry;
			while (it.hasNext()) {
				entry = it.next();
				// Parameters are added in the map's iteration order, which a `HashMap` does not
				// fix.
				soapObject.addProperty(entry.getKey(), entry.getValue());
			}
		}

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);

		// The request object becomes the envelope body, so its namespace and method name identify
		// the call.
		envelope.bodyOut = soapObject;

		// 设置是否调用的是.Net开发的WebService
		envelope.dotNet = true;

		// 创建HttpTransportSE对象.
		httpTransport = new HttpTransportSE(url,connectTimeOut);
		// 调用WebService
		try{
			// The SOAP action is null; transport and parse errors are printed and execution falls
			// through to read whatever response the envelope holds.
			httpTransport.call(null, envelope);
		}catch(ConnectException e) {
			e.printStackTrace();
		}catch(SocketTimeoutException e) {
			e.printStackTrace();
		}catch(HttpResponseException e){
			e.printStackTrace();
		} catch(XmlPullParserException e) {
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}

		// 使用getResponse方法获取WebService方法的返回结果.
		try {
			// Requires the response to be a `SoapPrimitive`; any other response type throws a
			// `ClassCastException` that nothing here catches.
			SoapPrimitive object = (SoapPrimitive) envelope.getResponse();
			if (object != null)
				return object.toString();
		} catch (SoapFault e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 转化xml成数组
	 */
	public static ArrayList<HashMap<String, Object>> convertXMLToList(
			String str) {
		// Null or empty input returns null rather than an empty list.
		ArrayList<HashMap<String, Object>> listData = null;
		if (str != null && !str.isEmpty()) {
			XmlPullParser xmlParser = Xml.newPullParser();
			try {
				ByteArrayInputStream inputStream = new ByteArrayInputStream(
						str.getBytes("UTF-8"));
				xmlParser.setInput(inputStream, "UTF-8");

				HashMap<String, Object> rowData = null;
				int evtType = xmlParser.getEventType();
				while (evtType != XmlPullParser.END_DOCUMENT) {
					switch (evtType) {
					case XmlPullParser.START_DOCUMENT: {
						// The parser starts on `START_DOCUMENT`, so any non-empty input creates
						// the list before the first tag.
						listData = new ArrayList<HashMap<String, Object>>();
					}
						break;
					case XmlPullParser.START_TAG: {
						String columnName = xmlParser.getName();
						// Tags are taken as columns only between a `datarow` start and its end;
						// tags outside a row are ignored.
						if (columnName.equals("datarow")) {
							rowData = new HashMap<String, Object>();
						} else if (rowData != null) {
							String value = null;
							// Example: `<datarow><name>Li</name><age/></datarow>` gives `{name=Li,
							// age=null}`; an empty element yields null because `next()` returns
							// `END_TAG`, not `TEXT`.
							if (xmlParser.next() == XmlPullParser.TEXT) {
								value = xmlParser.getText();
							}
							rowData.put(columnName, value);
						}
					}
						break;
					case XmlPullParser.END_TAG: {
						if (xmlParser.getName().equals("datarow")) {
							// A row is added only when its closing `datarow` tag is reached.
							listData.add(rowData);
							rowData = null;
						}
					}
						break;
					default:
						break;
					}
					evtType = xmlParser.next();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (XmlPullParserException | IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// On a parse error the rows completed so far are returned; rows still open are dropped.
		return listData;
	}

}
