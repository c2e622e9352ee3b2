/*
 * Maps one user's trade count and spend for a single date in trade_daycount.
 * findOrCreateByUserAndDate returns the stored row for that user and date, or a new unsaved
 * instance that starts at zero spend and zero trades.
 */
package jallero.models;

import com.dehuinet.activerecord.Base;
import com.dehuinet.activerecord.Model;
import com.dehuinet.activerecord.annotation.Column;
import com.dehuinet.activerecord.annotation.Table;
import com.dehuinet.activerecord.cache.ModelCache;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.SU;

@Table(name = "trade_daycount")
public class TradeDayCount extends Base implements Serializable {
	private static final long serialVersionUID = 2164862116804410692L;
	private static final Logger LOG = LoggerFactory.getLogger(TradeDayCount.class.getName());

	@Column(name = "id")
	private long id;

    @Column(name = "date")
    private Date date;

    @Column(name = "trade_count")
	private int trade_count = 0;

	@Column(name = "spend")
	private BigDecimal spend;
    
	@Column(name = "user_id")
	private long user_id;

    public long getId()    {
		return this.id;
	}
	/**
	 * A null spend column reads as zero, so callers can add to it directly.
	 */
	public BigDecimal getSpend()    {
		if(spend == null){
			return BigDecimal.ZERO;
		}
		return this.spend;
	}

	public Date getDate()    {
		return date;
	}

	public int getTradeCount() {
        return trade_count;
    }

	public long getUserId() {
        return user_id;
    }

    public void setTradeCount(int trade_count) {
        this.trade_count = trade_count;
    }
	public void setSpend(BigDecimal spend)    {
		this.spend = spend;
	}


    /**
     * Cached under "/trade_daycount/<code>"; on a miss the loader returns the first row whose code
     * column matches.
     */
    public static TradeDayCount findCachedByCode(String code) {
        return ModelCache.fetch(SU.cat("/trade_daycount/", code), key -> Model.of(TradeDayCount.class).where("code = ?", code).first());
    }

	/**
	 * Nothing here saves the new instance, so it only reaches the table if the caller saves it;
	 * the date passed in is stored as the row's date unchanged.
	 */
	public static TradeDayCount findOrCreateByUserAndDate(User user, Date saleEnd) {
		TradeDayCount tdc = Model.of(TradeDayCount.class).where("user_id = ? and date = ?", user.getId(), saleEnd).first();
		if(tdc != null){
			return tdc;
		}
		tdc = new TradeDayCount();
		tdc.spend = BigDecimal.ZERO;
		tdc.user_id = user.getId();
		tdc.date = saleEnd;
		return tdc;
	}
}
