package com.g.is;

import retrofit2.Retrofit;

/**
 * Gives the services by name. "confme" is the ReportService of the report API at the current
 * HostConstants.ApiHostConfig.apiHost; the Retrofit is rebuilt when that host changes.
 */
public class ServiceLocator {
    private static final ServiceLocator instance = new ServiceLocator();

    private String host;
    private ReportService reportService;

    public static ServiceLocator getInstance() {
        return instance;
    }

    public synchronized Object getService(String name) {
        if (!"confme".equals(name)) {
            return null;
        }
        String current = HostConstants.ApiHostConfig.apiHost;
        if (reportService == null || !current.equals(host)) {
            Retrofit retrofit = new Retrofit.Builder().baseUrl("http://" + current + "/").build();
            reportService = retrofit.create(ReportService.class);
            host = current;
        }
        return reportService;
    }
}
