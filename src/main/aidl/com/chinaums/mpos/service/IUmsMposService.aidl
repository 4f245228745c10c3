package com.chinaums.mpos.service;

import android.os.Bundle;
import com.chinaums.mpos.service.IUmsMposResultListener;

interface IUmsMposService {
    void setDevice(in Bundle param, IUmsMposResultListener listener);
}
