/*
 * Unmarshals an XML string into an instance of the given JAXB-annotated class, building a new
 * JAXBContext on each call.
 */
package com.beldarix.depository_manage.utils;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import java.io.StringReader;

/**
 * 企业微信回调XML工具
 */
public class QyWxXMLUtils {

    /**
     * 将XML字符串转换为对象，失败时返回null
     */
    public static Object convertXmlStrToObject(Class<?> clazz, String xmlStr) {
        // Stays null when JAXB fails. The error is only printed, so callers must check for null
        // and cast the result.
        Object xmlObject = null;
        try {
            JAXBContext context = JAXBContext.newInstance(clazz);
            Unmarshaller unmarshaller = context.createUnmarshaller();
            xmlObject = unmarshaller.unmarshal(new StringReader(xmlStr));
        } catch (JAXBException e) {
            e.printStackTrace();
        }
        return xmlObject;
    }
}
