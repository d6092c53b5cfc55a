package com.obletec.bplusc.util;

/**
 * 描述：一次失败请求的说明：请求名、所带的字段和结果码
 */
public final class RequestErrorDetail
{
    public final String request;

    public final String fields;

    public final String code;

    public RequestErrorDetail(String request, String fields, String code)
    {
        this.request = request;
        this.fields = fields;
        this.code = code;
    }

    @Override
    public String toString()
    {
        return request + "(" + fields + ") code=" + code;
    }
}
