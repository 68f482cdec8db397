/*
 * Finds components and directors in the OSGi service registry, where each is published as a
 * ComponentFactory or DirectorFactory service carrying moduleId and componentId or directorId
 * properties. A single lookup builds a filter from the two ids, takes the first matching
 * reference, asks its factory for a new instance and releases the service at once. The listing
 * methods do the same for every registered factory, using no filter. Nothing is cached; each call
 * queries the registry again through the bundle context passed to the constructor.
 */
package com.qualara.analyticframework.api.loader.osgi;

import com.qualara.analyticframework.api.ComponentProvider;
import com.qualara.analyticframework.api.DirectorProvider;
import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.analyticframework.directorapi.ExecutionDirector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class OSGiComponentProvider implements ComponentProvider, DirectorProvider
{
   private static final Logger log = LogManager.getLogger(OSGiComponentProvider.class);
   private BundleContext bundleContext;
	
   public OSGiComponentProvider(BundleContext context)
   {
      this.bundleContext = context;
   }

   // Escapes characters that have a special meaning in an OSGi filter value
   private static String escapeFilterValue(String value)
   {
      if(value == null)
      {
         return null;
      }
      StringBuilder escaped = new StringBuilder(value.length());
      for(char c : value.toCharArray())
      {
         // Backslash, asterisk and parentheses are special in filter values. An id such as "a*b"
         // becomes "a\*b", so it matches literally instead of as a wildcard.
         if(c == '\\' || c == '*' || c == '(' || c == ')')
         {
            escaped.append('\\');
         }
         escaped.append(c);
      }
      return escaped.toString();
   }

   @Override
   public ExecutionDirector getDirector(String moduleId, String directorId)
   {
      // With module "m1" and director "d", the filter is (&(moduleId=m1)(directorId=d)), so both
      // properties must match.
      String filter = "(&(moduleId=" + escapeFilterValue(moduleId) + ")(directorId=" + escapeFilterValue(directorId) + "))";
      Collection<ServiceReference<DirectorFactory>> serviceReferences = null;
      try
      {
         serviceReferences = bundleContext.getServiceReferences(DirectorFactory.class, filter);
      }
      catch (InvalidSyntaxException e)
      {
         // A syntax error is only logged; serviceReferences stays null, and the method returns
         // null below.
         if(log.isEnabled(Level.ERROR))
         { 
            log.error("An InvalidSyntaxException occured attempting to find a Director. ", e);
         } 
      }
      
      // Covers both the null left by the catch path and an empty result when no factory matches.
      if(serviceReferences != null && serviceReferences.iterator().hasNext())
      {
         // If several factories match, only the first one in the registry's collection is used.
         ServiceReference<DirectorFactory> firstReference = serviceReferences.iterator().next();
            
         DirectorFactory factory = bundleContext.getService(firstReference);

         ExecutionDirector director = factory.newInstance();    
         // The service is released as soon as the instance exists, so this provider keeps no
         // service held between calls.
         bundleContext.ungetService(firstReference);
         return director;
      }
      return null;
   }

   @Override
   public Iterable<ExecutionDirector> getDeployedDirectors()
   {
      Collection<ServiceReference<DirectorFactory>> registeredDirectors;
      List<ExecutionDirector> allDirectors = new ArrayList<ExecutionDirector>();
      try
      {
         // A null filter matches every registered DirectorFactory.
         registeredDirectors = bundleContext.getServiceReferences(DirectorFactory.class, null);
         
         for(ServiceReference<DirectorFactory> reference : registeredDirectors)
         {
            // Each registered factory yields one new director, so repeated calls return new
            // objects every time.
            allDirectors.add(bundleContext.getService(reference).newInstance());
            bundleContext.ungetService(reference);
         }
      }
      catch (InvalidSyntaxException e)
      {
         if(log.isEnabled(Level.ERROR))
         { 
            log.error("An InvalidSyntaxException occured attempting to find the deployed directors. ", e);
         } 
      }
      return allDirectors;
   }
	
	@Override
   public void refresh(){
	}

   @Override
   public AnalyticComponent getComponent(String moduleId, String componentId)
   {
      // Built the same way as the director filter, but keyed on componentId instead of directorId.
      String filter = "(&(moduleId=" + escapeFilterValue(moduleId) + ")(componentId=" + escapeFilterValue(componentId) + "))";
      Collection<ServiceReference<ComponentFactory>> serviceReferences = null;
      
      try
      {
         serviceReferences = bundleContext.getServiceReferences(ComponentFactory.class, filter);
      }
      catch (InvalidSyntaxException e)
      {
         if(log.isEnabled(Level.ERROR))
         { 
            log.error("An InvalidSyntaxException occured attempting to find a Component. ", e);
         } 
      }
     
      // As in getDirector, this guards both the null from the catch path and an empty result.
      if(serviceReferences != null && serviceReferences.iterator().hasNext())
      {
         ServiceReference<ComponentFactory> firstReference = serviceReferences.iterator().next();
         ComponentFactory factory = bundleContext.getService(firstReference);
         AnalyticComponent component = factory.newInstance();
         bundleContext.ungetService(firstReference);
         return component;
     }
      return null;
   }

   @Override
   public Iterable<AnalyticComponent> getDeployedComponents()
   {
      Collection<ServiceReference<ComponentFactory>> registeredComponents;
      List<AnalyticComponent> allComponents = new ArrayList<AnalyticComponent>();
      try
      {
         registeredComponents = bundleContext.getServiceReferences(ComponentFactory.class, null);
         
         for(ServiceReference<ComponentFactory> reference : registeredComponents)
         {
            // One fresh component is created per factory, and each service is released right after
            // its instance is made.
            allComponents.add(bundleContext.getService(reference).newInstance());
            bundleContext.ungetService(reference);
         }
      }
      catch (InvalidSyntaxException e)
      {
         if(log.isEnabled(Level.ERROR))
         { 
            log.error("An InvalidSyntaxException occured attempting to return a list of deployed components. ", e);
         } 
      }
      return allComponents;
   }
}
