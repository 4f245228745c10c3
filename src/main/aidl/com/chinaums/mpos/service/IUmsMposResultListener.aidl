package com.chinaums.mpos.service;

import android.os.Bundle;

interface IUmsMposResultListener {
    void umsServiceResult(in Bundle result);
}
