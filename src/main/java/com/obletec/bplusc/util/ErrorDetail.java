/*
 * Immutable holder whose toString renders request(params) code=code; for example, list, id and 0
 * give list(id) code=0, and null fields print as null.
 */
package com.obletec.bplusc.util;

/**
 * 描述：出错请求的说明（请求名、所带参数的名字、结果码），写进出错报告
 */
public final class ErrorDetail
{
    private final String request;

    private final String params;

    private final String code;

    public ErrorDetail(String request, String params, String code)
    {
        this.request = request;
        this.params = params;
        this.code = code;
    }

    @Override
    public String toString()
    {
        return request + "(" + params + ") code=" + code;
    }
}
