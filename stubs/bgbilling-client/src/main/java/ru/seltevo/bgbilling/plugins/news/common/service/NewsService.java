/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.plugins.news.common.service;

import jakarta.jws.WebService;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.plugins.news.common.bean.News;
import ru.seltevo.common.model.Page;

/** News for customers. */
@WebService
public interface NewsService {

    List<News> newsList(Page page) throws BGException;
}
