/*
 * Hibernate DAO bound to the one entity class given at construction. Every operation uses the
 * SessionFactory's current session, so callers must run where one is bound, such as inside a
 * Spring-managed transaction. Queries are Criteria on that class, filtered by equality.
 */
package com.vmops.persistence;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;

public class GenericDAO<T> {

    @Autowired
    private SessionFactory sessionFactory;

    private final Class<T> type;

    public GenericDAO(Class<T> type) {
        this.type = type;
    }

    protected Session getSession() {
        return sessionFactory.getCurrentSession();
    }

    public Criteria createCriteria() {
        return getSession().createCriteria(type);
    }

    @SuppressWarnings("unchecked")
    public T find(Long id) {
        return (T) getSession().get(type, id);
    }

    @SuppressWarnings("unchecked")
    public T findBy(String property, Object value) {
        // Yields null when nothing matches and throws when several rows match.
        return (T) createCriteria().add(Restrictions.eq(property, value)).uniqueResult();
    }

    public T save(T entity) {
        // Inserts a transient entity or reattaches a detached one, then returns that same
        // instance.
        getSession().saveOrUpdate(entity);
        return entity;
    }

    public List<T> findAll(Order order) {
        return findByCriteria(order, Collections.<String, Object> emptyMap());
    }

    @SuppressWarnings("unchecked")
    public List<T> findByCriteria(Order order, Map<String, Object> conditions) {
        // allEq ANDs one equality per map entry, so an empty map matches every row.
        return createCriteria().add(Restrictions.allEq(conditions)).addOrder(order == null ? Order.asc("id") : order).list();
    }

    // Flushes first, so that changes made to the entity in this session are not lost.
    public void refresh(T entity) {
        getSession().flush();
        getSession().refresh(entity);
    }
}
