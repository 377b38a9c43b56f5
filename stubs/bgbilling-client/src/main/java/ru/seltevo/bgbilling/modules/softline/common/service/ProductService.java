/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.bgbilling.modules.softline.common.service;

import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import java.util.List;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.softline.common.bean.Product;
import ru.seltevo.bgbilling.modules.softline.common.bean.ProductCategory;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/** The catalogue: categories and products. */
@WebService
@XmlSeeAlso({Product.class, ProductCategory.class})
public interface ProductService {

    /** One page of the categories, all of them when the page is null. */
    SearchResult<ProductCategory> getProductCategories(Page page) throws BGException;

    SearchResult<Product> getProducts(Page page) throws BGException;

    List<Product> getProductsOfCategory(int productCategoryId) throws BGException;
}
